package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Action to start the selected clusters.
 * ActionId: 74
 */
public final class StartClusterAction extends BaseManagerAction {

	/**
	* Constructor.
	 */
	public StartClusterAction() {
		super("Start Cluster");
		this.actionId = 74;
	}

	/**
	 * Starts the clusters selected in the cluster list, or warns the user when none is selected.
	 * @param e Action Event.
	 */
	public final void actionPerformed(final ActionEvent e) {
		final DeviceManager dm = DeviceManager.getInstance();
		try {
			final Vector selectedClusters = dm.getMainWindow().haPanel.getSelectedObjects();
			// Only a null selection triggers the warning; an empty Vector goes on to the call
			// below.
			if (selectedClusters == null) {
				JOptionPane.showOptionDialog(dm.getMainWindow(), "Please, select at least one Cluster to start.", "Start Cluster", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			} else {
				// The selected clusters are passed as a whole to removeAdapterList.
				DeviceManager.getInstance().removeAdapterList(selectedClusters);
			}
		} catch (Exception exc) {
			// Any exception is reported to the user through its message text.
			JOptionPane.showOptionDialog(dm.getMainWindow(), exc.getMessage(), "Start Cluster", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
	}
};
