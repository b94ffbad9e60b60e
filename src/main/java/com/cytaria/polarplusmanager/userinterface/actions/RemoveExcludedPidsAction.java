/*
 * Removes the PIDs of the rows selected in the streaming panel's service list from the current
 * device's service-id list. It then pushes the reduced list to the device driver and stores it on
 * the device. Three checks run first, and each one shows a dialog and returns: no current device,
 * no selected rows, or a device whose network settings map to a service inside an active cluster.
 * Any exception during the update is logged and shown as a generic error.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.dao.FirmwareDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class RemoveExcludedPidsAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public RemoveExcludedPidsAction()
	{
		super("Remove Excluded PIDs", ThemeManager.removeIcon);
		actionId = Integer.valueOf(129);
	}

	/**
	 * Called after the action is triggered.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (DeviceManager.getInstance().getCurrentDevice() == null)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!", "Remove Excluded PIDs", JOptionPane.DEFAULT_OPTION,
										 JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		// These are view row indexes, not PIDs; getPidAt below turns each one into its PID.
		int indexes[] = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedRows();
		if(indexes.length == 0)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Please, select the PIDs to remove.", "Remove Excluded PIDs", JOptionPane.DEFAULT_OPTION,
										 JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		// Devices without network settings skip the cluster check entirely.
		if(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null)
		{
			// Check registered services
			RoutingTable service = DeviceManager.findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());
			if(DeviceManager.getInstance().isServiceInCluster(service))
			{
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
											 "Remove Excluded PIDs", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
		}
		try
		{
			// If the current device is not a FirmwareDevice, the ClassCastException lands in the
			// catch below and shows the generic error.
			FirmwareDevice firmwarePlus = (FirmwareDevice)DeviceManager.getInstance().getCurrentDevice();
			// Works on a copy, so the device's own list is untouched until the driver call. For
			// example, ids [100, 200, 300] with selected rows whose PIDs are 200 and 400 leave
			// [100, 300]; 400 is skipped because it is absent.
			final Vector pids = new Vector<>(firmwarePlus.getServiceIds());
			for(int i=0; i<indexes.length; i++)
			{
				// Get the pid value for the selected row
				short pidValue = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getPidAt(indexes[i]);
				// Passing a Short object selects Vector.remove(Object) rather than remove(int
				// index); matching is by equals, and only the first equal element is removed.
				if(pids.contains(new Short(pidValue)))
				{
					// Remove the pid from the device service list
					pids.remove(new Short(pidValue));
				}
			}
			// Replace the excluded pid list
			firmwarePlus.getDriver().setAsiLoopConfig(pids);
			// Reached only if setAsiLoopConfig returned without throwing, so the stored list
			// matches what the driver accepted.
			firmwarePlus.setServiceIds(pids);
			LOGGER.info("Selected Excluded PIDs removed.");
		}
		catch(Exception ex)
		{
			LOGGER.error(new StringBuilder("Error removing the selected pids: ").append(ex.toString()).toString());
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Error removing the selected pids.", "Remove Excluded PIDs", JOptionPane.DEFAULT_OPTION,
										 JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
	}
}
