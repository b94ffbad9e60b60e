package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Shows or hides the DVB-T devices (device type 1) in the device and service views.
 */
public final class DvbtAction extends BaseManagerAction {

	public DvbtAction() {
		super("DVBT");
		actionId = 173;
	}

	/**
	 * The source must be a JMenuItem; its selection state decides whether device index 1 is set or
	 * cleared.
	 */
	public void actionPerformed(ActionEvent e) {
		JMenuItem menuItem = (JMenuItem) e.getSource();
		if (menuItem.isSelected()) {
			DeviceManager.getInstance().getMainWindow().setDeviceIndex(1);
		} else {
			DeviceManager.getInstance().getMainWindow().clearDeviceIndex(1);
		}
	}
}
