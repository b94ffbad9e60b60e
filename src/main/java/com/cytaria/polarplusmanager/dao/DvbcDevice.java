/*
 * DVB-C tunable service of type 3 with a default name. Its tune does nothing, so the broadcaster
 * passed in gets no transports from it.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.satdata.Broadcaster;

public final class DvbcDevice extends TunableService {
	public DvbcDevice() {
		super();
		name = "DVBC Device";
		setup = new Options();
		receiver = new UserHolder();
	}

	@Override
	public final byte getDeviceType() {
		return 3;
	}

	@Override
	public final void setName(String in) {
		super.setName((in == null) ? "DVBC Device" : in);
	}

	@Override
	public final void tune(Broadcaster broadcaster) {}
}
