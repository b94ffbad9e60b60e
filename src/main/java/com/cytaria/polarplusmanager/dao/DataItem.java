package com.cytaria.polarplusmanager.dao;

/**
 * Base for data items; every subclass supplies its own copy and equality.
 */
public abstract class DataItem {

	/**
	 * Create a copy of this object.
	 * @return the new object (cloned)
	 */
	public abstract DataItem clone();


	/**
	 * Compares whether this data item equals another data item of same type.
	 * @param obj object to compare with
	 * @return true if equal, else false
	 */
	public abstract boolean equals(Object obj);


}
