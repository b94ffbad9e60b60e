/*
 * Subclass of Typed whose only behaviour is passing the fixed value 2 to Typed's constructor.
 */
package com.cytaria.polarplusmanager.failover;

public final class DefaultStream extends Typed {
	public DefaultStream() {
		super((byte) 2);
	}
}
