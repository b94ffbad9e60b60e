package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Action to delete all the services into the current selected device.
 * ActionId: 39
 */
public final class DeleteAllServicesAction extends WaitCursorAction {

	/**
	* Constructor.
	 */
	public DeleteAllServicesAction() {
		super("Delete ALL Services");
		this.actionId = 39;
	}

    /**
     * Overrides the {@link WaitCursorAction#actionPerformed} method, in order to perform
     * a previous check: the services are not removed when the current device is into a Group
     * that belongs to an active Cluster. The user must also confirm the action.
     * @param e Action Event.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
		// The cluster check runs only when the device has network settings; otherwise the action
		// goes straight to confirmation.
		if (DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null) {
			RoutingTable rt = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster(rt)) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Delete ALL Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				// Returning here skips both the confirmation and the deletion.
				return;
			}
		}
		// okCancelOptions[1] is the initially selected option.
		int result = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you really want to delete ALL the services?", "Delete ALL Services", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okCancelOptions, UiConstants.okCancelOptions[1]);
		switch (result) {
			// Any result other than OK, including closing the dialog, aborts the deletion.
			case (JOptionPane.OK_OPTION):		break;
			default:							return;
		}
        // The superclass does the deletion, and it is reached only after both checks pass.
        super.actionPerformed(e);
    }
};
