/*
 * Renders each device in a Swing list as one label line: two leading spaces, the display name, the
 * host address and a short type tag, joined by " -- ". One label instance serves every cell; each
 * call configures it and returns it. The tag comes from a switch on the device type code, with
 * suffixes read from the concrete device subclass and a trailing " Q" when the device is active.
 */
package com.cytaria.polarplusmanager.userinterface.groups;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * This class implements the Cell renderer for the devices lists.
 */
public final class DeviceCellRenderer extends JLabel implements ListCellRenderer {
	/**
	 * Constructor for {@link DeviceCellRenderer}.
	 */
	public DeviceCellRenderer() {
		// A JLabel is not opaque by default, so without this the background colours set for
		// selected and unselected cells would not be painted.
		setOpaque(true);
	}

	/**
	 * All cells share this one label, so text, font and both colours are set again on every call;
	 * a value left over from the previous cell would otherwise show.
	 */
	@Override
	public final Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean isFocus) {
		AbstractDevice device = null;

		try {
			String labelString = "  ";
			// A value that is not a device keeps the text as just the two spaces, but still gets
			// the font and colours.
			if (value instanceof AbstractDevice) {
				device = (AbstractDevice) value;
				labelString = labelString + device.getDisplayName();
				labelString = labelString + " -- "
						+ device.getAddress().getHostAddress();
				// For example, an active type-1 device with a common interface gets the tag
				// "DVBT-CI Q".
				labelString = labelString + " -- " + describeDevice(device);
			}
			setText(labelString);
			setFont(UiConstants.tahomaPlainFont);
			// Selected items highlighting...
			if (isSelected) {
				setBackground(UiConstants.blueColor);
				setForeground(Color.white);
			} else {
				setBackground(Color.white);
				setForeground(Color.black);
			}
		} catch (Exception exception) {
		}
		return this;
	}

	/**
	 * This return the description of the device given.
	 * 
	 * @param dev
	 *            is the {@link AbstractDevice}.
	 * @return the description string.
	 */
	private static String describeDevice(AbstractDevice dev) {
		DvbsDevice dvbsDevice = null;
		DvbtDevice dvbtDevice = null;
		DvbcDevice dvbcDevice = null;
		OrionReceiver orionDevice = null;
		String cardName = null;

		// Cases 0, 1, 3, 16 and 32 cast to a concrete subclass, so a device's type code must match
		// its class.
		switch (dev.getDeviceType()) {
		case 4:
			cardName = "DVBH";
			break;
		case 0:
			dvbsDevice = (DvbsDevice) dev;
			cardName = "DVBS";
			if (dvbsDevice.hasCommonInterface()) {
				cardName += "-CI";
			}
			// A null third address adds " M", otherwise " S"; an active type-0 device with a
			// common interface and a third address reads "DVBS-CI S Q".
			if (dvbsDevice.getAddress3() == null) {
				cardName += " M";
			} else {
				cardName += " S";
			}
			break;
		case 1:
			dvbtDevice = (DvbtDevice) dev;
			cardName = "DVBT";
			if (dvbtDevice.hasCommonInterface()) {
				cardName += "-CI";
			}
			break;
		case 3:
			dvbcDevice = (DvbcDevice) dev;
			cardName = "DVBC";
			if (dvbcDevice.hasCommonInterface()) {
				cardName += "-CI";
			}
			break;
		case 5:
			cardName = "TRANS";
			break;
		case 6:
			cardName = "BRIDGE";
			break;
		case 7:
			cardName = "IPMUX";
			break;
		case 2:
			cardName = "DVBA";
			break;
		case 33:
			cardName = "ORION-ENC";
			break;
		case 32:
			orionDevice = (OrionReceiver) dev;
			cardName = "ORION-RCV";
			// Mode 0 adds "-GWAY". Mode 1 adds "-S" or "-S2" for a first device type of 0 or 16.
			// Any other mode or first type leaves "ORION-RCV" unchanged.
			switch (orionDevice.getMode()) {
			case 0:
				cardName += "-GWAY";
				break;
			case 1:
				switch (orionDevice.getFirstDeviceType()) {
				case 0:
					cardName += "-S";
					break;
				case 16:
					cardName += "-S2";
					break;
				}
			}
			break;
		case 16:
			dvbsDevice = (DvbsDevice) dev;
			cardName = "DVBS2";
			if (dvbsDevice.hasCommonInterface()) {
				cardName += "-CI";
			}
			if (dvbsDevice.getAddress3() == null) {
				cardName += " M";
			} else {
				cardName += " S";
			}
			break;
		case 12:
			cardName = "IPSTB";
			break;
		case 18:
			cardName = "BRIDGE-IN";
			break;
		case 19:
			cardName = "MUX-ASI";
			break;
		case 20:
			cardName = "MUX-COFDM";
			break;
		case 9:
			cardName = "CDND";
			break;
		case 8:
			cardName = "CDNE";
			break;
		case 21:
			cardName = "BRIDGE-COFDM";
			break;
		// Any code not listed above, including -1, is tagged "DVBU".
		default:
			cardName = "DVBU";
			break;
		}

		// This applies after every case, the default included.
		if (dev.isActive()) {
			cardName += " Q";
		}
		return cardName;
	}
}
