/*
 * Observable base for tables that map keys to integer values in the shared entries Hashtable.
 * Subclasses supply the type, matching, the open, close and reset lifecycle, key enumeration and
 * option access. The final helpers store, look up and reverse-look up entries, and fire an
 * OpenNotification or an EmptyNotification1537 to observers.
 */
package com.cytaria.polarplusmanager.dao;

import com.cytaria.polarplusmanager.ha.notification.EmptyNotification1537;
import com.cytaria.polarplusmanager.notification.OpenNotification;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;

public abstract class MappingTable extends Observable {

	/**
	 * Hashtable rejects null keys and values, so put with a null key throws NullPointerException.
	 */
	protected Hashtable entries;

	private String name;


	/**
	 * Notify the observer of a table update.
	 */
	protected final void notifyChanged() {

		OpenNotification e = new OpenNotification();

		setChanged();
		notifyObservers(e);
		
	}


	/**
	 * Notify the observer with a high availability notification.
	 */
	public final void notifyHaChanged() {
		
		EmptyNotification1537 e = new EmptyNotification1537();

		setChanged();
		notifyObservers(e);
		
	}


	public MappingTable(int typeCode) {

        // Every table starts with an empty entries map.
        this.entries = new Hashtable();

	    new Hashtable();

	}


	public abstract byte getType();


	public abstract void setType(byte type);


	public abstract boolean matches(MappingTable table);


	public abstract void open() throws Exception;


	public abstract void close() throws Exception;


	public abstract void reset() throws Exception;


	public abstract Enumeration keys();


	public abstract boolean supportsOption(int option);


	public abstract int getOption(int option);


	public final int getDefaultOption() {

		// Option 1 is the default option.
		return getOption(1);

	}


	public abstract void setOption(int option, int value);


	public final void enableOption(int option) {

		// Enabling an option writes the value 1.
		setOption(option, 1);

	}


	public String getName() {
		
		return this.name;
		
	}


	public final void put(Object key, int value) {

		Integer integerValue = new Integer(value);

		// Replaces any value already stored under an equal key.
		this.entries.put(key, integerValue);
		
	}


	/**
	 * Reverse linear search in unspecified Hashtable order; with duplicate values any matching key
	 * may be returned, and null means none.
	 */
	public final Object findKeyByValue(int value) {

		Object retVal = null;

		Enumeration e = this.entries.keys();

		while (e.hasMoreElements()) {

			Object tempKey = e.nextElement();
			Integer tempValue = (Integer)this.entries.get(tempKey);

			if (tempValue.intValue() == value) {
				retVal = tempKey;
				break;
			}

		}

		return retVal;

	}


	public final int getValue(Object key) {

		// An absent key returns -1, so a stored -1 cannot be told apart from a missing key.
		int value = -1;

		if (this.entries.containsKey(key))
			value = ((Integer)this.entries.get(key)).intValue();

		return value;
		
	}


}
