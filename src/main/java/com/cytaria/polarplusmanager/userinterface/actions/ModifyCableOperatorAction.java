/*
 * Passes the zone selected in the services panel list back to that list's modifyZone. The action
 * makes no checks of its own on the device or the selection.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.satdata.Broadcaster;

import java.awt.event.ActionEvent;

public final class ModifyCableOperatorAction extends BaseManagerAction {

	public ModifyCableOperatorAction() {
		super("Modify Cable Operator");
		this.actionId = 108; 
	}
	
	public final void actionPerformed(ActionEvent e) {
		Broadcaster selected = DeviceManager.getInstance().getMainWindow().servicesPanel.list.getSelectedZone();
		DeviceManager.getInstance().getMainWindow().servicesPanel.list.modifyZone(selected);

	}
}
