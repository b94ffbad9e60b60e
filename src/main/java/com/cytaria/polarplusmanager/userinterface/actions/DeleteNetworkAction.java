package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

/**
 * This class manages the Delete Network menu selection event
 *
 */
public final class DeleteNetworkAction extends BaseManagerAction {

	/**
	 * Default constructor
	 *
	 */
	public DeleteNetworkAction(){
		super("Delete Network");
		this.actionId = 46;
	}
	
	public void actionPerformed(ActionEvent e){
		// No selection is read here. deleteNetwork takes no argument and works on the tree itself.
		DeviceManager.getInstance().getMainWindow().servicesPanel.list.deleteNetwork();
	}
	
}
