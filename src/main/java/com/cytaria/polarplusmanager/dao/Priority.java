package com.cytaria.polarplusmanager.dao;

/**
 * Holds a plain integer with no range check. Subclasses supply copying and equality.
 */
public abstract class Priority {

	protected int value;


	public final int getValue() {

		return this.value;
		
	}
	
	
	public final void setValue(int value) {
		
		this.value = value;
		
	}
	

	/**
	 * The value is the bit rate of the holder.
	 */
	public final int getBitRate() {
		return this.value;
	}

	public final void setBitRate(int bitRate) {
		this.value = bitRate;
	}

	public final void setIndex(int index) {
		this.value = index;
	}

	public final int getTimeout() {
		return this.value;
	}

	public final void setTimeout(int timeout) {
		this.value = timeout;
	}

	public final int getProgramNumber() {
		return this.value;
	}

    /**
	 * Create a copy of this object.
	 * @return the new object (cloned)
	 */
	public abstract Priority clone();

	
	/**
	 * Compares whether this data item equals another data item of same type.
	 * @param obj object to compare with
	 * @return true if equal, else false
	 */
	public abstract boolean equals(Object obj);


}
