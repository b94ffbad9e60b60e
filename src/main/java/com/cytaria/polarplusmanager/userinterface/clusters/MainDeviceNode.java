/*
 * Tree node that shows one main device of a cluster as a fixed-width text row. The row holds the
 * device name and address, the role MAIN and, for encoders, the encoder name and the address that
 * the cluster's DeviceList maps it to.
 */
package com.cytaria.polarplusmanager.userinterface.clusters;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressBook;
import com.cytaria.polarplusmanager.dao.DeviceList;
import com.cytaria.polarplusmanager.dao.EncoderDevice;

import java.net.InetSocketAddress;

import javax.swing.tree.DefaultMutableTreeNode;

final class MainDeviceNode extends DefaultMutableTreeNode {
	private AddressBook config;

	public MainDeviceNode(final AbstractDevice device, final AddressBook digits) {
		super(device);
		this.config = digits;
	}

	private AbstractDevice getDevice() {
		return ((AbstractDevice) userObject);
	}

	@Override
	public final String toString() {
		AbstractDevice device;
		String line, space, name;
		EncoderDevice encoder;
		DeviceList list;
		InetSocketAddress address;

		device = getDevice();
		space = new String("                                   ");
		line = null;

		name = (device.getDisplayName().length() > 14) ? (device.getDisplayName().substring(0, 14) + "...") : device.getDisplayName();
		line = name + "(" + device.getAddress().getHostAddress() + ")";
		line += space.substring(0, 35 - line.length());

		line += "MAIN" + space.substring(0, 15 - "MAIN".length());

		if (device instanceof EncoderDevice) {
			encoder = (EncoderDevice) device;
			name = (encoder.getDeviceName().length() > 14) ? (encoder.getDeviceName().substring(0, 14) + "...") : encoder.getDeviceName();
			line += name + space.substring(0, 18 - name.length());

			// Encoder rows need the book to be a DeviceList, and the mapped address is appended
			// only when that list contains the device.
			if ((list = (DeviceList) config).containsDevice(device)) {
				address = list.getAddress(device);
				line += address.getAddress().getHostAddress() + ":" + address.getPort();
			}
		}

		return (line);
	}
}
