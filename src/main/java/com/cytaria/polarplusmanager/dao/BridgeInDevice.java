/*
 * Bridge input device model of type 18 whose state is pinned at 1: getState returns 1 and setState
 * passes 1 to the parent whatever value it is given.
 */
package com.cytaria.polarplusmanager.dao;

public final class BridgeInDevice extends DvbaDevice {
	public BridgeInDevice() {
		super();
		name = "Bridge-IN Device";
		setup = new Options();
		state = 1;
	}

	@Override
	public final byte getDeviceType() {
		return 18;
	}

	@Override
	public final void setName(String in) {
		super.setName((in == null) ? "Bridge-IN Device" : in);
	}

	@Override
	public final byte getState() {
		return 1;
	}

	@Override
	public final void setState(byte in) {
		super.setState((byte) 1);
	}
}
