/*
 * Terrestrial tunable device with device type 1, whose name falls back to its default when null is
 * given. tune seeds a network, asks the driver to scan channels over the broadcaster's frequency
 * ranges and adds the network the driver returns as a transport.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.satdata.Broadcaster;
import zenraro.satdata.Network;

import java.util.Vector;

public final class DvbtDevice extends TunableService {
	public DvbtDevice() {
		super();
		name = "DVBT Device";
		setup = new Options();
		receiver = new UserHolder();
	}

	@Override
	public final byte getDeviceType() {
		return 1;
	}

	@Override
	public final void setName(String in) {
		super.setName((in == null) ? "DVBT Device" : in);
	}

	@Override
	public final void tune(Broadcaster broadcaster) {
		Network temp = null;

		temp = new Network((short) 1, "Default", "ISO-8859-1", 1);

		// Any exception is passed on to the caller, and the broadcaster then gets no transport.
		try {
			temp = getDriver().scanChannels(broadcaster.getBroadcasterId(),
					broadcaster.getFrequencyRanges(), temp, null, (byte) 17);
			broadcaster.addTransport(temp);
		} catch (Exception exception6) {
			throw new IllegalStateException("Channel scan failed", exception6);
		}
	}
}
