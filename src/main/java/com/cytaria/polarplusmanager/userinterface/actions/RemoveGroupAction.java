package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.groups.GroupSelectDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Action to remove a Service group.
 * ActionId: 96
 */
public final class RemoveGroupAction extends BaseManagerAction {

	/**
	* Constructor.
	 */
	public RemoveGroupAction() {
		super("Remove Group");
		this.actionId = 96;
	}

	/**
	 * Shows a dialog to select the group to remove and, once the user confirms it,
	 * removes the selected group.
	 * @param e Action Event.
	 */
	public final void actionPerformed(final ActionEvent e) {
		GroupSelectDialog groupDialog = new GroupSelectDialog(DeviceManager.getInstance().getMainWindow(), 103);
		groupDialog.setVisible(true);
		// Nothing is removed unless the dialog reports that the user confirmed.
		if (groupDialog.isConfirmed()) {
			try {
				// All groups selected in the dialog are passed in a single call.
				DeviceManager.getInstance().deleteServices(groupDialog.getSelectedGroups());
			} catch (Exception ex) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Remove Group", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			}
		}
	}

};
