package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.ApplicationManager;
import zenraro.application.user.TreeItem;

import com.cytaria.polarplusmanager.dao.Device;
import com.cytaria.polarplusmanager.dao.DeviceGroup;
import com.cytaria.polarplusmanager.userinterface.DialogOptions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * The Class ModifyServiceAction.
 */
public class ModifyServiceAction extends BaseAction {

	/**
	 * @param object the action name
	 */
	public ModifyServiceAction(String object) {
		// Subclass constructors run after this one, so their action id replaces 113.
		super(object);
		actionId = 113;
	}

	/**
	 * Instantiates a new ModifyServiceAction.
	 */
	public ModifyServiceAction() {
		this("Modify Service");
	}

	/**
	 * Opens the editor for one service. It needs a current device outside an active cluster and
	 * exactly one selected item.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		Device device = ApplicationManager.getInstance().getCurrentDevice();

		if (device == null) {
			JOptionPane.showOptionDialog(ApplicationManager.getInstance().getMainWindow(),
					"There isn't any device configured !!", "Modify Streaming", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, DialogOptions.okOptions,
					DialogOptions.okOptions[0]);

			return;
		}

		if (device.getNetworkSettings() != null) {
			DeviceGroup route = ApplicationManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if (ApplicationManager.getInstance().isServiceInCluster(route)) {

				JOptionPane
						.showOptionDialog(
								ApplicationManager.getInstance().getMainWindow(),
								"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
								"Modify Streaming", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
								DialogOptions.okOptions,
								DialogOptions.okOptions[0]);
				return;
			}
		}

		// The early returns above leave the selection untouched, so there is nothing to restore
		// there.
		int[] backup_selectedIndices = null;
		try {
			LinkedList items = ApplicationManager.getInstance().getMainWindow().refreshButton.selection.getSelectedItems();
			backup_selectedIndices = ApplicationManager.getInstance().getMainWindow().refreshButton.selection.getSelectedIndices();

			if (items == null) {
				JOptionPane.showOptionDialog(ApplicationManager.getInstance().getMainWindow(),
						"You must select a Streaming Service.", "Selection Error", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, DialogOptions.okOptions,
						DialogOptions.okOptions[0]);
				return;
			}

			// An empty but non-null list passes this check, then get(0) throws and the catch
			// reports a general error.
			if (items.size() > 1) {
				JOptionPane.showOptionDialog(ApplicationManager.getInstance().getMainWindow(),
						"Please select ONLY ONE Streaming Service.", "Selection Error", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, DialogOptions.okOptions,
						DialogOptions.okOptions[0]);
				return;
			}

			TreeItem treeSerie = (TreeItem) items.get(0);
			// The wait cursor set here is reset to the default in finally, even when editing
			// fails.
			ApplicationManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			ApplicationManager.getInstance().getMainWindow().refreshButton.editService(treeSerie);

		} catch (Exception e) {
			ApplicationManager.getInstance().getMainWindow().setStatus("Error modifying service");
			LOGGER.error("Error modifying service.", e);
			JOptionPane.showOptionDialog(ApplicationManager.getInstance().getMainWindow(),
					"General Error modifying service", "Error modifying service", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, DialogOptions.okOptions,
					DialogOptions.okOptions[0]);
		} finally {
			// Restore the previous multiple selection
			if (backup_selectedIndices != null && backup_selectedIndices.length > 1)
				ApplicationManager.getInstance().getMainWindow().refreshButton.selection.setSelectedIndices(backup_selectedIndices);
			ApplicationManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}
	}

}
