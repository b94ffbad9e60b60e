package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.ClusterDevice;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.clusters.GroupClusterDialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JOptionPane;

/**
 * Action to make up a Cluster from a set of Adapter Devices.
 * ActionId: 67
 */
public final class GroupClusterAction extends BaseManagerAction {

	/**
	* Constructor.
	 */
	public GroupClusterAction() {
		super("Group Cluster");
		this.actionId = 67;
	}

	/**
	 * Calls to a dialog that allows to make up a Cluster. Such an action is not allowed when
	 * there isn't any Asi-Switch detected in the network.
	 * @param e Action Event.
	 */
	public final void actionPerformed(final ActionEvent e) {
		// Discovery may take a while, so the wait cursor is shown; both paths below restore the
		// default cursor before any dialog.
		DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		final Enumeration discoveredDevices = DeviceManager.getInstance().discoveryAsiSwitchInNetwork();
		if (!discoveredDevices.hasMoreElements()) {
			// The cursor is reset before the error dialog, because that dialog blocks until it is
			// closed.
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any ASI-Switch in the network.", "Search ASI-Switch", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		GroupClusterDialog dialog = new GroupClusterDialog(DeviceManager.getInstance().getMainWindow());
		// The cursor is reset before setVisible, because the dialog call blocks while the user
		// works in it.
		DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		dialog.setVisible(true);
		final ClusterDevice device = dialog.getCluster();
		// A null cluster means there is nothing to add.
		if (device != null) {
			try {
				DeviceManager.getInstance().addAdapterNode(device);
			} catch (Exception ex) {
				// Errors while adding the cluster are shown through the exception message.
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Create Cluster", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			}
		}
	}

};
