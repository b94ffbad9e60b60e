/*
 * A stream record of type 0 that carries an address and a level, plus a flag byte that can be
 * changed.
 */
package com.cytaria.polarplusmanager.failover;

import java.net.InetAddress;

public final class AddressEntry extends Stream {

	private byte flag;

	public AddressEntry(final InetAddress newAddr, final byte newLevel) {

		super((byte) 0, newAddr, newLevel);
	}

	public final byte getFlag() {
		return flag;
	}

	public final void setFlag(final byte newVal) {
		flag = newVal;
	}
}
