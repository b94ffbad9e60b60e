/*
 * Action that deletes the zone currently selected in the main window's services list, passing the
 * selected item straight back to that list's deleteZone.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.satdata.Broadcaster;

import java.awt.event.ActionEvent;

public final class DeleteCableOperatorAction extends BaseManagerAction {
	
	public DeleteCableOperatorAction() {
		super("Delete Cable Operator");
		actionId = 42;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		Broadcaster broadcaster = DeviceManager.getInstance().getMainWindow().servicesPanel.list.getSelectedZone();
		DeviceManager.getInstance().getMainWindow().servicesPanel.list.deleteZone(broadcaster);
	}
	
}
