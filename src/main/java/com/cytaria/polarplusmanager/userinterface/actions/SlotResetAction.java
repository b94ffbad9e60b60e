/*
 * Sends a reset command for one named slot to the current device's driver. The slot name given to
 * the constructor sets the slot number and the dialog titles, and the action code becomes the
 * action id. With no device, only the licence check runs and its errors are ignored. A device in
 * an active cluster is refused with a dialog, and any other exception ends in an error dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class SlotResetAction extends BaseManagerAction {

	private String slotName = "";


	public SlotResetAction(String slotName, int actionCode) {
		super("Slot Reset");
		this.actionId = actionCode;
		this.slotName = slotName;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
			if (device == null) {
				try {
					DeviceManager.getInstance();
					MainFrame2.checkLicence();
				}
				catch (Exception e1) {
					//ignore.
				}
				return;
			}
			
			// Cluster check
			if (device.getNetworkSettings() != null) {
				RoutingTable dev = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
				if (DeviceManager.getInstance().isServiceInCluster (dev)) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Reset the " + slotName, 
							JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
					return;
				}
			}
			
			
			// slot A is 1, any other slot is 0
			int slot = 0;
			// The match is exact and case-sensitive, so "Slot A" maps to slot 0.
			if (slotName.equals("SLOT A")) {
				slot = 1;
			}
			
			// The driver receives the slot number and command code 4. A successful send shows
			// nothing to the user.
			device.getDriver().sendCommand(slot, 4);
		}
		catch (Exception exc) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "ERROR: " + exc.getMessage(), "Reset the " + slotName, 
					JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
	}
}
