/*
 * Collects the display names of every device whose status is -1, in the order of the device list,
 * and opens the Devices OFF dialog with them.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.DeviceOffDialog;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * Lists the known devices that do not answer (status -1) in the Devices OFF dialog.
 */
public final class ViewDevicesOffAction extends BaseManagerAction {

	public ViewDevicesOffAction() {
		super("View Devices OFF");
		actionId = 106;
	}

	public final void actionPerformed(ActionEvent evt) {
		Vector devices = DeviceManager.getDevices();
		// Starts empty; when no device has status -1, the dialog still opens, with no names in it.
		Vector names = new Vector(0);
		for (int i = 0; i < devices.size(); i++) {
			AbstractDevice device = (AbstractDevice) devices.get(i);
			if (device.getStatus() == -1) {
				names.add(device.getDisplayName());
			}
		}
		DeviceOffDialog dialog = new DeviceOffDialog(names.elements());
		dialog.setVisible(true);
	}
}
