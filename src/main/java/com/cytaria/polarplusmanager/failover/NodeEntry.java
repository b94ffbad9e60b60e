/*
 * Builds a Stream with fixed first argument 1 plus the given address and subtype, and carries an
 * address list, mode and state. These start as null, 0 and 0 until their setters are called.
 */
package com.cytaria.polarplusmanager.failover;

import java.net.InetAddress;
import java.util.Vector;

/**
 * Ein Eintrag mit Adressliste, Modus und Zustand.
 */
public final class NodeEntry extends Stream {

	private Vector addresses;
	private byte mode;
	private byte state;

	public NodeEntry(InetAddress address, byte subtype) {
		super((byte) 1, address, subtype);
	}

	public final Vector getAddresses() {
		return addresses;
	}

	/**
	 * Stores the caller's vector reference, so later changes the caller makes to it show up here.
	 */
	public final void setAddresses(Vector addresses) {
		this.addresses = addresses;
	}

	public final byte getMode() {
		return mode;
	}

	public final void setMode(byte mode) {
		this.mode = mode;
	}

	public final byte getState() {
		return state;
	}

	public final void setState(byte state) {
		this.state = state;
	}

}
