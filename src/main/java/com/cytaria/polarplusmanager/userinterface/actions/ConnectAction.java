/*
 * Resolves which device the user means, opens a connection to it from the main window, and turns
 * the wait cursor on and off around that call. A selected stream item takes priority over the
 * selected device, and a primary unit, when set, stands in for the selection. The action stops
 * silently when the resolved device is already the current one or its primary unit cannot be
 * found. It warns instead when nothing is selected or the device carries an IP address other than
 * 0.0.0.0.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.StreamInfo;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * This action is used to open the connection for the selected device.
 */
public final class ConnectAction extends BaseManagerAction {

	/**
	 * Default constructor
	 */
	public ConnectAction() {
		super("Connect", ThemeManager.CONNECT_ICON);
		actionId = 89;
	}

	/**
	 * Opens the connection for the selected device. Connection can only be established if the current device is not the same.
	 *
	 * @param e
	 *            Action event
	 */
	public void actionPerformed(ActionEvent e) {

		StreamInfo serviceInfo = null;
		AbstractDevice selectedDevice = null;
		serviceInfo = DeviceManager.getInstance().getMainWindow().getSelectedItem();

		// With no stream item selected, the main window's device selection is used; otherwise the
		// device is looked up by the item's remote address and port.
		if (serviceInfo == null) {
			selectedDevice = DeviceManager.getInstance().getMainWindow().getSelectedDevice();
		} else {
			selectedDevice = DeviceManager.getInstance().findDevice(serviceInfo.getRemoteAddress(), serviceInfo.getPort());
		}

		if (selectedDevice == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, select a device.", "Connect", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions,
					UiConstants.okOptions[0]);
			return;
		}

		DeviceId primary = selectedDevice.getPrimaryUnit();
		// A device code of 0 leaves the selection as is; any other code makes the action look up
		// the primary unit instead.
		if (primary != null && primary.getDeviceCode() != 0) {
			selectedDevice = DeviceManager.getInstance().findDevice(primary.getDeviceType(), primary.getDeviceAddress());
			if (selectedDevice == null) {
				return;
			}
		}

		AbstractDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();
		// Matching both address and device type means this device is already current, so no
		// connection is reopened.
		if (currentDevice != null && selectedDevice.getAddress().equals(currentDevice.getAddress()) && selectedDevice.getDeviceType() == currentDevice.getDeviceType()) {
			return;
		}

		if (selectedDevice.getIpAddress() != null && !selectedDevice.getIpAddress().getHostAddress().equals("0.0.0.0")) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
					"There is another " + ThemeManager.DEVICE_LABEL + " in IP address " + selectedDevice.getIpAddress().getHostAddress() + " connected to '" + selectedDevice.getDisplayName() + "' device.",
					"Device Connection", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		// openConnection runs on the calling thread, so the wait cursor stays up until it returns.
		DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		DeviceManager.getInstance().getMainWindow().openConnection(selectedDevice);
		DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
	}
}
