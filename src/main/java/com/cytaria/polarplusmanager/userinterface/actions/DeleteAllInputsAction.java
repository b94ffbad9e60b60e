package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Deletes all the inputs of the current bridge after the user confirms: the bridge list keeps no
 * selection (StreamListPanel.onSelectionChanged), and the bridge's deleteAllServices sets its
 * bandwidth, the number of its inputs, to 0. The list is then read back from the device.
 */
public class DeleteAllInputsAction extends BaseManagerAction {

	public DeleteAllInputsAction(final String text, final Icon icon) {
		super(text, icon);
	}

	public void actionPerformed(ActionEvent e) {
		// Only OK (index 0) deletes; okCancelOptions[1] is the initial selection.
		if (JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you really want to delete ALL the inputs?", (String) getValue(NAME),
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okCancelOptions, UiConstants.okCancelOptions[1]) != JOptionPane.OK_OPTION) {
			return;
		}
		try {
			DeviceManager.getInstance().getCurrentDevice().deleteAllServices();
			DeviceManager.getInstance().loadServiceList();
			DeviceManager.getInstance().getMainWindow().showStatus("Inputs Removed");
		}
		catch (LicenceException le) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), le.getMessage(), "Error Removing Inputs",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
	}
}
