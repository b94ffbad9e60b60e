/*
 * Deletes the service rows selected in the streaming panel from the current device and from the
 * streaming list, after asking the user to confirm. actionPerformed refuses to run when there is
 * no device, the device is unreachable, the device is in an active cluster or nothing is selected.
 * It then removes each row through removeService and, for some device types, re-enables the
 * current mode. Once the user has confirmed, the status message is shown and the selection is
 * cleared in every case.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class DeleteServiceAction extends BaseManagerAction {

	public DeleteServiceAction(final String text) {
		super(text, ThemeManager.deleteIcon);
		this.actionId = 49;
	}
	
	
	public DeleteServiceAction() {
		this("Delete Service");
	}
	
	/**
	 * Removes the service from the device (unless its status is 0, not on the device) and from the
	 * streaming list.
	 */
	protected static void removeService(AbstractDevice device, final RowItem service) throws LicenceException {
		// Rows whose getKind() is 0 are only dropped from the list. Any other kind is cast to
		// BaseStream and deleted on the device first, so a LicenceException thrown there leaves
		// the row in the list.
		if (service.getKind() != 0) {
			device.deleteService((BaseStream) service);
		}
		DeviceManager.getInstance().getStreamingListView().removeItem(service);
	}
	
	
	
	
	public void actionPerformed(ActionEvent e) {
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		if (device == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"There isn't any device configured !!", "Removing Services", 
					JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		if ((device.getStatus() == -1)) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"Can't remove a service configured in an unreacheable device.", "Error", 
					JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		if (device.getNetworkSettings() != null) {
			RoutingTable dev = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster (dev)) { // a device in an active cluster can't be changed
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Remove Services", 
						JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
		}
		
		final LinkedList list = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
		if (list == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"You must select a Service", "Selection Error", 
					JOptionPane.DEFAULT_OPTION , JOptionPane.WARNING_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		
		final int userOption = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"Do you want to remove the selection?", "Delete Selection", 
				JOptionPane.DEFAULT_OPTION , JOptionPane.WARNING_MESSAGE , null, UiConstants.yesNoOptions, UiConstants.yesNoOptions[0]);
		// With custom options, the return value is the index of the chosen button, so only the
		// first option matches YES_OPTION (0); closing the dialog returns CLOSED_OPTION and
		// cancels.
		if (userOption != JOptionPane.YES_OPTION) {
			return;
		}
		
		// Only LicenceException is caught for each item, so each licence failure shows its own
		// dialog and the loop goes on with the next row.
		for (int i = 0; i < list.size(); i++) {
			final RowItem item = (RowItem) list.get(i);
			try {
				removeService(device, item);
			}
			catch (LicenceException le) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),le.getMessage(),"Error Removing Services", 
						JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
			}
		}
		
		try {
			// Runs after every removal attempt, including failed ones; any failure here is
			// reported in a dialog and the status message is still shown.
			if (device.getDeviceType() == 2 || device.getDeviceType() == 18 || device.getDeviceType() == 12) {
				if (DeviceManager.getInstance().getModeCode() == 1) {
					DeviceManager.getInstance().enableMpts();
				}
				else if (DeviceManager.getInstance().getModeCode() == 2) {
					DeviceManager.getInstance().enableIpdc();
				}
			}
		}
		catch (Exception e2) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"Could not re-enable the device mode: " + e2.getMessage(),"Error Removing Services", 
					JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		
		// Shown even when some removals failed.
		DeviceManager.getInstance().getMainWindow().showStatus("Streaming Service(s) Removed");
		DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.clearSelection(); 
	}

}
