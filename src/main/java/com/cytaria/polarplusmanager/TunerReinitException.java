/*
 * Licence exception with a fixed tuner message and error code -1.
 */
package com.cytaria.polarplusmanager;

public final class TunerReinitException extends LicenceException {

	public TunerReinitException() {
		super("Cannot Tune: Error in tuner reinit.");
	}

}
