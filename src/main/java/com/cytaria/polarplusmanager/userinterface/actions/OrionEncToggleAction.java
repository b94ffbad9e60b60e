/*
 * Toggle tied to a menu item. When the item that fired the event is selected, it sets device index
 * 33 on the main window; otherwise it clears index 33.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import zenraro.application.user.DeviceManager;

/**
 * Show/Hide ORION-ENC devices.
 */
public final class OrionEncToggleAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public OrionEncToggleAction()
	{
		super("ORION-ENC");
		// '\257' is an octal char escape, so the identifier is 175.
		actionId = Integer.valueOf((int)'\257');
	}

	/**
	 * Called after the action is triggered.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The event source must be a JMenuItem; any other source throws ClassCastException here.
		JMenuItem item = (JMenuItem)e.getSource();
		if(item.isSelected())
		{
			DeviceManager.getInstance().getMainWindow().setDeviceIndex(33);
		}
		else
		{
			DeviceManager.getInstance().getMainWindow().clearDeviceIndex(33);
		}
	}
}
