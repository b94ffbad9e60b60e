/*
 * Adds a subzone under the zone selected in the services list. On success it puts the new network
 * into that list and selects it.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceListPanel;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.Network;

public final class AddSubzoneAction extends BaseManagerAction
{
	public AddSubzoneAction()
	{
		super("Add New Subzone");
		
		this.actionId=8;
	}

	public final void actionPerformed(ActionEvent e)
	{
		Broadcaster zone= DeviceManager.getInstance().getMainWindow().servicesPanel.list.getSelectedZone();
		
		Network newNet= ServiceListPanel.addNewSubzone(zone);
		// A null result means no subzone was created, so the list is left unchanged.
		if (newNet!= null)
		{
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.addNetwork(newNet);
			DeviceManager.getInstance().getMainWindow().servicesPanel.list.selectNetwork(newNet);
		}
	}
}
