/*
 * Licence exception built from a message alone, so its error code is -1.
 */
package com.cytaria.polarplusmanager;

public final class LicenceMessageException extends LicenceException {

	public LicenceMessageException(String msg) {
		super(msg);
	}

}
