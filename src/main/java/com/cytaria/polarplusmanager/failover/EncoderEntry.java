/*
 * Places an encoder in the HA configuration as a Source with a fixed type code and a null second
 * argument, adding a byte id (written as the XML id) and a settable input name.
 */
package com.cytaria.polarplusmanager.failover;

/**
 * Repraesentiert einen Eintrag fuer einen <code>Encoder</code> in der
 * HA-Konfiguration.
 */
public final class EncoderEntry extends Source {

	private byte encoderId;
	private String inputName;

	public EncoderEntry(byte encoderId) {
		super((byte) 48, null);
		this.encoderId = encoderId;
	}
	
	public final byte getEncoderId() {
		return encoderId;
	}

	public final String getInputName() {
		return inputName;
	}
	
	public final void setInputName( String inputName) {
		this.inputName = inputName;
	}
	
}
