package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

public final class ClearLogAction extends BaseManagerAction {
	
	public ClearLogAction() {
		super("Clear Log");
		actionId = 87;
	}
	
	/**
	 * Clears the main window's log panel, which asks for confirmation first (refreshData).
	 */
	public void actionPerformed(ActionEvent event) {
		DeviceManager.getInstance().getMainWindow().contentPanel.refreshData();
	}
	
}
