/*
 * Adds PIDs to the current device's exclusion list, but only after two checks: a device must be
 * configured, and if it has network settings, its routing table must not be in an active cluster.
 * The device's existing service IDs fill the dialog. If the user changes the list, new PIDs are
 * merged in without duplicates, the driver receives the merged list, and the dialog's PIDs are
 * recorded on the device. NetException and any other exception are logged and shown in an error
 * dialog instead of propagating.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.FirmwareDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.asiloop.AddExcludedPidsDialog;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This action adds excluded PIDs to the current device.
 */
public final class AddExcludedPidAction extends BaseManagerAction {

	/**
	 * Default constructor
	 */
	public AddExcludedPidAction() {
		super("Add Excluded PID", ThemeManager.ADD_PID_ICON);
		actionId = 1;
	}

	/**
	 * Add excluded pids of the current device.
	 *
	 * @param e
	 *            Action event
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			// Returning early with an error dialog keeps the cast and the calls below from ever
			// seeing a null device.
			if (DeviceManager.getInstance().getCurrentDevice() == null) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!", "Add Excluded PIDs", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
			if (DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null) {
				// The device's network settings are the key for finding its routing table; devices
				// without settings skip the cluster check.
				RoutingTable table = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());
				if (DeviceManager.getInstance().isServiceInCluster(table)) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Add Excluded PIDs", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
					return;
				}
			}

			// The cast expects a FirmwareDevice; any other subtype throws ClassCastException,
			// which the general catch reports.
			FirmwareDevice dev = (FirmwareDevice) DeviceManager.getInstance().getCurrentDevice();
			// Building a new Vector from the service IDs lets the merge below append to it without
			// adding to the device's own collection.
			Vector addedPids = new Vector(dev.getServiceIds());
			AddExcludedPidsDialog dialog = new AddExcludedPidsDialog(DeviceManager.getInstance().getMainWindow(), addedPids);
			dialog.setVisible(true);
			// Nothing reaches the driver when the dialog reports no change.
			if (dialog.isModified()) {
				Vector pids = dialog.getExcludedPids();
				for (int i = 0; i < pids.size(); i++) {
					Short pid = (Short) pids.get(i);
					// Example: existing {100, 200} and dialog result {200, 300}; only 300 is
					// appended, giving {100, 200, 300}.
					if (!addedPids.contains(pid)) {
						addedPids.add(pid);
					}
				}
				// The driver gets the full merged list first; the device is then given the
				// dialog's list as returned, which may include PIDs it already had.
				dev.getDriver().setAsiLoopConfig(addedPids);
				dev.addServiceIds(pids);
			}
			LOGGER.info("Configured new Excluded PIDs.");
		} catch (NetException ne) {
			LOGGER.error("Error in the configuration of new excluded pids: " + ne.getMessage());
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Error in the configuration of new excluded PIDs: " + ne.getMessage(),
					"Add Excluded PIDs", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		} catch (Exception ex) {
			LOGGER.error("General error in the configuration of new excluded pids:" + ex.toString());
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "General error in the configuration of new excluded pids.",
					"Add Excluded PIDs", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
	}
}
