package com.cytaria.polarplusmanager.dao;

/**
 * Mutable pair of strings; either may be null.
 */
public final class NameValuePair {

	private String name;

	private String value;


	public NameValuePair(String name, String value){

		this.name = name;
		this.value = value;

	}


	public final String getName() {

    	return this.name;

    }


	public final void setName(String name) {

		this.name = name;

	}


    public final String getValue() {

    	return this.value;

    }


	public final void setValue(String value) {

		this.value = value;

	}


    /**
     * Copies both references from the source, which must not be null.
     */
    public final void copyFrom(NameValuePair nvpair) {

    	setName(nvpair.getName());
    	setValue(nvpair.getValue());

    }


}
