package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

public final class ClearLogAction extends BaseManagerAction {
	
	public ClearLogAction() {
		super("Clear Log");
		actionId = 87;
	}
	
	/**
	 * Empties the main window's content panel. No confirmation is asked.
	 */
	public void actionPerformed(ActionEvent event) {
		DeviceManager.getInstance().getMainWindow().contentPanel.clearData();
	}
	
}
