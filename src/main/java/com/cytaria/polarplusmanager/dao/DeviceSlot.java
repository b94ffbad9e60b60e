/*
 * Options carrying one extra byte, type2, which is -1 when built with the no-argument constructor.
 */
package com.cytaria.polarplusmanager.dao;

public final class DeviceSlot extends Options {
	private byte type2;

	public DeviceSlot() {
		type2 = -1;
	}

	public DeviceSlot(byte type2) {
		this.type2 = type2;
	}

	public final byte getType2() {
		return type2;
	}

	public final void setType2(byte in) {
		type2 = in;
	}
}
