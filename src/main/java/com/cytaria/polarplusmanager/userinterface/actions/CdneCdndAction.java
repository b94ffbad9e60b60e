package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Action to enable/disable the CDNE/CDND components of the Management Window, depending on the
 * state of the menu item check box.
 * ActionId: 170
 */
public final class CdneCdndAction extends BaseManagerAction {

	/**
	* Constructor.
	 */
	public CdneCdndAction() {
		super("CDNE/CDND");
		this.actionId = 170;
	}

	/**
	* Depending on the state of the checkbox this method enables/disables the CDNE/CDND components.
	 * @param e Action event coming from the checkbox menu item.
	 */
	public final void actionPerformed(final ActionEvent e) {
		// The event source must be a JMenuItem, otherwise the cast throws ClassCastException.
		final JMenuItem menuItem = (JMenuItem) e.getSource();
		if (menuItem.isSelected()) {
			// Components 9 and 8 are always enabled or disabled together, following the check box
			// state.
			DeviceManager.getInstance().getMainWindow().setDeviceIndex(9);
			DeviceManager.getInstance().getMainWindow().setDeviceIndex(8);
		} else {
			DeviceManager.getInstance().getMainWindow().clearDeviceIndex(9);
			DeviceManager.getInstance().getMainWindow().clearDeviceIndex(8);
		}}

};
