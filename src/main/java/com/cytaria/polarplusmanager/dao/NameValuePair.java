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


    /*
     * As a device's firmware info the value is the version and the name the build date.
     */
    public final String getVersion() {
    	return this.value;
    }


    public final void setVersion(String version) {
    	this.value = version;
    }


    public final String getVersionString() {
    	return this.value;
    }


    public final String getFormat() {
    	return this.value;
    }


    public final String getFormatName() {
    	return this.value;
    }


    public final String getText() {
    	return this.value;
    }


    public final String getPattern() {
    	return this.value;
    }


    public final String getMacAddress() {
    	return this.value;
    }


    public final String getDate() {
    	return this.name;
    }


    public final void setDate(String date) {
    	this.name = date;
    }


    public final String getBuild() {
    	return this.name;
    }


    /**
     * Copies both references from the source, which must not be null.
     */
    public final void copyFrom(NameValuePair nvpair) {

    	setName(nvpair.getName());
    	setValue(nvpair.getValue());

    }


}
