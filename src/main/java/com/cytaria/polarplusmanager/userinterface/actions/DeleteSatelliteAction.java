package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.satdata.Broadcaster;

import java.awt.event.ActionEvent;

/**
 * This class manages the Delete Satellite menu selection event
 *
 */
public final class DeleteSatelliteAction extends BaseManagerAction {

	/**
	 * Default constructor
	 *
	 */
	public DeleteSatelliteAction(){
		super("Delete Satellite");
		this.actionId = 48;
	}
	
	public void actionPerformed(ActionEvent e){ 
		// Getting the selected satellite
		Broadcaster b = DeviceManager.getInstance().getMainWindow().servicesPanel.list.getSelectedZone();
		// The tree's selection is passed straight to deleteSatellite, with no check for an empty
		// selection in this method.
		DeviceManager.getInstance().getMainWindow().servicesPanel.list.deleteZone(b);
	}
	
}
