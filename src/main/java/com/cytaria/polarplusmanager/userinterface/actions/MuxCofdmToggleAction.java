/*
 * Toggle tied to a menu item. When the item that fired the event is selected, it sets device index
 * 20 on the main window; otherwise it clears index 20.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import zenraro.application.user.DeviceManager;

/**
 * Show/Hide MUX-COFDM devices.
 */
public final class MuxCofdmToggleAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public MuxCofdmToggleAction()
	{
		super("MUX-COFDM");
		// '\275' is an octal char escape, so the identifier is 189.
		actionId = Integer.valueOf((int)'\275');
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
			DeviceManager.getInstance().getMainWindow().setDeviceIndex(20);
		}
		else
		{
			DeviceManager.getInstance().getMainWindow().clearDeviceIndex(20);
		}
	}
}
