/*
 * When triggered, this action asks the services list in the main window to add a new zone, passing
 * 0. It is labelled "Add New Satellite" and has identifier 7.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

public final class AddNewSatelliteAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public AddNewSatelliteAction()
	{
		super("Add New Satellite");
		actionId = Integer.valueOf(7);
	}

	/**
	 * Called after the action is triggered.
	 */
	public void actionPerformed(ActionEvent e)
	{
		DeviceManager.getInstance().getMainWindow().servicesPanel.list.addNewZone(0);
	}
}
