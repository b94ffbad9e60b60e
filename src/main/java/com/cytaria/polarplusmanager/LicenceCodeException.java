/*
 * Licence exception whose constructors fill a missing error code with -1 and a missing message
 * with null.
 */
package com.cytaria.polarplusmanager;

public final class LicenceCodeException extends LicenceException {

	public LicenceCodeException(int errorCode, String msg) {
		super(errorCode, msg);
	}

	public LicenceCodeException(String msg) {
		this(-1, msg);
	}

	public LicenceCodeException() {
		this(-1, null);
	}

}
