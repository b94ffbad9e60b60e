package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;

import java.awt.event.ActionEvent;

/**
 * This action sets the MPTS mode when a device is configured.
 */
public final class SetMptsModeAction extends BaseManagerAction {

	/**
	 * Default constructor
	 */
	public SetMptsModeAction() {
		super("Set MPTS Mode");
		actionId = 55;
	}

	/**
	 * Set MPTS mode
	 *
	 * @param e
	 *            Action event
	 */
	public void actionPerformed(ActionEvent e) {
		// With no configured device the action does nothing and shows no message.
		if (DeviceManager.getInstance().getCurrentDevice() != null) {
			DeviceManager.getInstance();
			MainFrame2.setMptsMode();
		}
	}

}
