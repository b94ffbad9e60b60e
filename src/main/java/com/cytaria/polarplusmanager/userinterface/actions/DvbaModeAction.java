/*
 * Sets or clears device index 2 in the main window to match the checked state of the menu item
 * that fired the event.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * DVB mode action
 */
public final class DvbaModeAction extends BaseManagerAction {
	/**
	 * Default constructor
	 */
	public DvbaModeAction() {
		super("DVBA");
		actionId = 167;
	}

	/**
	 * Action method.
	 *
	 * @param e
	 *            This action event
	 */
	public void actionPerformed(ActionEvent e) {
		// The event source must be a JMenuItem; any other source throws ClassCastException.
		JMenuItem menuItem = (JMenuItem) e.getSource();
		if (menuItem.isSelected()) {
			DeviceManager.getInstance().getMainWindow().setDeviceIndex(2);
		} else {
			DeviceManager.getInstance().getMainWindow().clearDeviceIndex(2);
		}
	}
}
