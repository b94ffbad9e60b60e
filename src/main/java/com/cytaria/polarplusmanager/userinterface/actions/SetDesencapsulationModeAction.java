package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;

import java.awt.event.ActionEvent;

/**
 * This action sets the desencapsulation mode.
 */
public final class SetDesencapsulationModeAction extends BaseManagerAction {

	/**
	 * Default constructor
	 */
	public SetDesencapsulationModeAction() {
		super("Set Desencapsulation Mode");
		actionId = 116;
	}

	/**
	 * Set desencapsulation mode
	 *
	 * @param e
	 *            Action event
	 */
	public void actionPerformed(ActionEvent e) {
		DeviceManager.getInstance();
		// Sets receiver mode 1 even when no device is configured, unlike the MPTS action.
		MainFrame2.setOrionReceiverMode(1);
	}

}
