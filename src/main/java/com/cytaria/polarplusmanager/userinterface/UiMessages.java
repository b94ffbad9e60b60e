package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.DeviceManager;

import javax.swing.JOptionPane;

/**
 * Messages that several actions show the same way.
 */
public final class UiMessages {

	private UiMessages() {
	}

	/** Tells the user that no device is selected to work on. */
	public static void showNoDevice() {
		JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
				ThemeManager.getInstance().getBundle().getString("NoDeviceConfigured") + " !!",
				ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.DEFAULT_OPTION,
				JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
	}
}
