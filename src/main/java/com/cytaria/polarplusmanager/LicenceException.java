/*
 * Base checked exception that carries an integer error code beside the usual message. Every
 * constructor funnels into the (code, message) form, so any constructor given no code stores -1.
 * formatCode renders the code as a bracketed tag.
 */
package com.cytaria.polarplusmanager;

public class LicenceException extends Exception {

	protected int errorCode;
	
	public LicenceException(int errorCode) {
		this(errorCode, null);
	}
	
	public LicenceException(String msg) {
		this(-1, msg);
	}
	
	public LicenceException() {
		this(-1, null);
	}
	
	public LicenceException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}
	
	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * For error code 2 this returns "[ERROR CODE: 2]".
	 */
	public final String formatCode() {
		return new String(new StringBuilder("[ERROR CODE: ").append(errorCode).append("]").toString());
	}

}
