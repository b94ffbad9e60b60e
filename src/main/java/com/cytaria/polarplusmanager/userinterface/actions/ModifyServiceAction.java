/*
 * Opens the edit flow for one selected streaming service of the current device. actionPerformed
 * refuses when no device is configured or when the device's service is in an active cluster. It
 * then reads the selection from the main window's service list, requires exactly one item, sets a
 * wait cursor and hands the item to the streaming panel's modifyService. The finally block
 * restores a multi-row selection and the default cursor, whether the edit succeeds, returns early
 * or fails.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.BaseStream;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * The Class ModifyServiceAction.
 */
public class ModifyServiceAction extends BaseManagerAction {

	/**
	 * @param object the action name
	 */
	public ModifyServiceAction(String object) {
		// The label goes straight to the base action; ModifyTranscodedServiceAction uses this
		// constructor with its own label and then sets its own actionId.
		super(object);
		actionId = 113;
	}

	/**
	 * Instantiates a new ModifyServiceAction.
	 */
	public ModifyServiceAction() {
		// The no-argument form supplies the default label and keeps actionId 113.
		this("Modify Service");
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();

		if (device == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
					"There isn't any device configured !!", "Modify Streaming", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
					UiConstants.okOptions[0]);

			return;
		}

		// The cluster check only runs when the device has network settings; without them the
		// action goes straight to the selection checks.
		if (device.getNetworkSettings() != null) {
			RoutingTable route = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster(route)) {

				JOptionPane
						.showOptionDialog(
								DeviceManager.getInstance().getMainWindow(),
								"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
								"Modify Streaming", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
								UiConstants.okOptions,
								UiConstants.okOptions[0]);
				return;
			}
		}

		// Declared outside the try so the finally block can see it; it stays null if reading the
		// selection throws.
		int[] backup_selectedIndices = null;
		try {
			LinkedList items = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
			backup_selectedIndices = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedRows();

			if (items == null) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"You must select a Streaming Service.", "Selection Error", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}

			// A list with no items passes both checks; items.get(0) then throws, and the catch
			// below shows the general error dialog.
			if (items.size() > 1) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"Please select ONLY ONE Streaming Service.", "Selection Error", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}

			// The selected item must be a BaseStream; any other type throws ClassCastException,
			// which the catch below reports.
			BaseStream treeSerie = (BaseStream) items.get(0);
			DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			DeviceManager.getInstance().getMainWindow().streamingPanel.modifyService(treeSerie);

		} catch (Exception e) {
			DeviceManager.getInstance().getMainWindow().setStatus("Error modifying service");
			LOGGER.error("Error modifying service.", e);
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
					"General Error modifying service", "Error modifying service", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
					UiConstants.okOptions[0]);
		} finally {
			// Restore the previous multiple selection
			if (backup_selectedIndices != null && backup_selectedIndices.length > 1)
				DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.selectRows(backup_selectedIndices);
			// Resetting the cursor here clears the wait cursor set before modifyService even when
			// that call throws; the early returns before the try never changed the cursor.
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}
	}

}
