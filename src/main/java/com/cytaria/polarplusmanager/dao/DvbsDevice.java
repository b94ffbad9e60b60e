/*
 * Satellite tunable device that keeps the address it streams to and fills a broadcaster with
 * transports by scanning its default transponders. Each real change of address notifies observers
 * with an AddressedNotification carrying the new address. tune keys the transponders by frequency
 * and polarization, hands that table to the driver's mux scan and adds the returned transports to
 * the broadcaster.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.NetException;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.TuningParams;
import com.cytaria.polarplusmanager.notification.AddressedNotification;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DvbsDevice extends TunableService {
	private InetAddress address;

	public DvbsDevice() {
		super();
		name = "DVBS Device";
		setup = new Options();
		receiver = new UserHolder();

		address = null;
	}

	private void fireStateChanged() {
		AddressedNotification note = new AddressedNotification(address);
		setChanged();
		notifyObservers(note);
	}

	@Override
	public byte getDeviceType() {
		return 0;
	}

	@Override
	public void setName(String in) {
		super.setName((in == null) ? "DVBS Device" : in);
	}

	public final InetAddress getAddress3() {
		return address;
	}

	/**
	 * The multicast address the device streams to.
	 */
	public final InetAddress getMulticastAddress() {
		return address;
	}

	public final void fireAddressChanged(InetAddress in) {
		// Notifies only on a real change, including a change from an address to null; null to
		// null, or an equal address, does nothing.
		if (((address == null) && (in != null)) || ((address !=
			null) && (!address.equals(in)))) {
			address = in;
			fireStateChanged();
		}
	}

	@Override
	public final void copyFrom(AbstractDevice source) {
		super.copyFrom(source);
		// The source must be a DvbsDevice, or the cast fails after the superclass copy has already
		// run.
		fireAddressChanged(((DvbsDevice) source).getAddress3());
	}

	@Override
	public final void tune(Broadcaster broadcaster) {
		Enumeration enumeration;
		Hashtable map;
		TuningParams temp2;
		Hashtable temp3;
		String temp = null;
		String temp4 = null;

		// Transponders keyed by frequency followed by polarization
		map = new Hashtable(broadcaster.getDefaultFrequencyCount());
		enumeration = broadcaster.getDefaultFrequencyElements();

		while (enumeration.hasMoreElements()) {
			temp2 = (TuningParams) enumeration.nextElement();

			temp = Integer.toString(temp2.getFrequency());
			temp4 = temp2.polarizationName();
			// Example: frequency 11778 with polarization name "H" gives the key "11778H"; a
			// repeated key keeps only the last transponder put.
			temp = temp.concat(temp4);
			map.put(temp, temp2);
		}

		// A NetException is rethrown unchecked, and the broadcaster then gets no transports.
		try {
			// The scan receives the whole keyed table, and only the values of the table it returns
			// become transports.
			temp3 = driver.scanMuxes(map,
					broadcaster.getBroadcasterId(), null);
			broadcaster.addTransports(temp3.elements());
		} catch (NetException exception2) {
			throw new IllegalStateException("Mux scan failed", exception2);
		}
	}
}
