/*
 * Shows an encoder dialog and, if it produces an EncoderDevice, registers that device with the
 * device manager through addPort. If addPort throws, the exception's message is shown in an error
 * dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.clusters.EncoderDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * This action must be used to create a new encoder.
 */
public final class CreateEncoderAction extends BaseManagerAction {

	/**
	 * Default constructor
	 */
	public CreateEncoderAction() {
		super("Create Encoder");
		actionId = 66;
	}

	/**
	 * Create a new encoder
	 *
	 * @param e
	 *            Action event
	 */
	public void actionPerformed(ActionEvent e) {
		EncoderDialog dialog = new EncoderDialog(DeviceManager.getInstance().getMainWindow());
		dialog.setVisible(true);
		EncoderDevice device = dialog.getEncoder();
		// A null result from the dialog skips registration entirely.
		if (device != null) {
			try {
				DeviceManager.getInstance().addPort(device);
			} catch (Exception ex) {
				// The exception message is shown without change, so the user reads whatever text
				// addPort put in it.
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Create Encoder", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
						UiConstants.okOptions, UiConstants.okOptions[0]);
			}
		}
	}
}
