/*
 * Redeclares clone as public and abstract, without CloneNotSupportedException, for subclasses.
 */
package com.cytaria.polarplusmanager.simulcrypt;

abstract public class CloneableBase {
	@Override
	abstract public CloneableBase clone();
}
