/*
 * Menu action that reads the zone selected in the services list and hands it back to the same list
 * for deletion.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;

import zenraro.application.user.DeviceManager;
import zenraro.satdata.Broadcaster;

public final class DeleteZoneAction extends BaseManagerAction
{
	public DeleteZoneAction()
	{
		super("Delete Zone");
		
		this.actionId=54;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// The zone is read first because deleteZone takes it as an argument.
		Broadcaster selectedZone= DeviceManager.getInstance().getMainWindow().servicesPanel.list.getSelectedZone();
		DeviceManager.getInstance().getMainWindow().servicesPanel.list.deleteZone(selectedZone);
	}
}
