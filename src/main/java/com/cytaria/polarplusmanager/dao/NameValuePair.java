package com.cytaria.polarplusmanager.dao;

/**
 * Mutable pair of strings; either may be null.
 */
public final class NameValuePair {

	private String name;

	private String value;

	/** The firmware's build date, kept apart from the version (setDate). */
	private String date;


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
     * As a device's firmware info the version is in the name, where the labels built as
     * new NameValuePair(version, "") keep it, and setVersion puts it in the value too, where the
     * bridge and multiplexer code reads it; the build date is kept apart.
     */
    public final String getVersion() {
    	return this.name;
    }


    public final void setVersion(String version) {
    	this.name = version;
    	this.value = version;
    }


    public final String getVersionString() {
    	return this.name;
    }


    public final String getFormat() {
    	return this.name;
    }


    public final String getFormatName() {
    	return this.name;
    }


    public final String getText() {
    	return this.name;
    }


    public final String getPattern() {
    	return this.name;
    }


    public final String getMacAddress() {
    	return this.value;
    }


    public final String getDate() {
    	return this.date;
    }


    public final void setDate(String date) {
    	this.date = date;
    }


    public final String getBuild() {
    	return this.date;
    }


    /**
     * Copies both references from the source, which must not be null.
     */
    public final void copyFrom(NameValuePair nvpair) {

    	setName(nvpair.getName());
    	setValue(nvpair.getValue());
    	setDate(nvpair.getDate());

    }


}
