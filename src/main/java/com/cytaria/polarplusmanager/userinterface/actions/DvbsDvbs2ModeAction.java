/*
 * Works like the DVBA toggle, but sets or clears device indexes 0 and 16 as a pair according to
 * the menu item's selected state.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * DVB mode action
 */
public final class DvbsDvbs2ModeAction extends BaseManagerAction {
	/**
	 * Default constructor
	 */
	public DvbsDvbs2ModeAction() {
		super("DVBS/DVBS2");
		actionId = 172;
	}

	/**
	 * Action method.
	 *
	 * @param e
	 *            This action event
	 */
	public void actionPerformed(ActionEvent e) {
		// The event source must be a JMenuItem for this cast to succeed.
		JMenuItem menuItem = (JMenuItem) e.getSource();
		if (menuItem.isSelected()) {
			// Both indexes change together on each event, in the same order in both branches.
			DeviceManager.getInstance().getMainWindow().setDeviceIndex(0);
			DeviceManager.getInstance().getMainWindow().setDeviceIndex(16);
		} else {
			DeviceManager.getInstance().getMainWindow().clearDeviceIndex(0);
			DeviceManager.getInstance().getMainWindow().clearDeviceIndex(16);
		}
	}
}
