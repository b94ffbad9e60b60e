/*
 * Toggle tied to a menu item. When the item that fired the event is selected, it sets device index
 * 6 on the main window; otherwise it clears that index.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import zenraro.application.user.DeviceManager;

/**
 * Show/Hide BRIDGE devices.
 */
public final class BridgeToggleAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public BridgeToggleAction()
	{
		super("BRIDGE");
		// '\251' is an octal char escape, so the identifier is 169.
		actionId = Integer.valueOf((int)'\251');
	}

	/**
	 * Called after the action is triggered.
	 */
	public void actionPerformed(ActionEvent e)
	{
		JMenuItem item = (JMenuItem)e.getSource();
		if(item.isSelected())
		{
			DeviceManager.getInstance().getMainWindow().setDeviceIndex(6);
		}
		else
		{
			DeviceManager.getInstance().getMainWindow().clearDeviceIndex(6);
		}
	}
}
