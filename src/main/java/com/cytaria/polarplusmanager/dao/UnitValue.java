/*
 * Data item without state: clone returns a new UnitValue, and any two UnitValue objects are equal.
 */
package com.cytaria.polarplusmanager.dao;

public final class UnitValue extends DataItem {
	@Override
	public final DataItem clone() {
		return new UnitValue();
	}

	@Override
	public final boolean equals(Object in) {
		return (in instanceof UnitValue) ? true : false;
	}
}
