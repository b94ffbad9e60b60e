package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.MainFrame2;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

public final class SetIpdcModeAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public SetIpdcModeAction()
	{
		super("Set IPDC Mode");
		// Plain int id 1000.
		actionId = Integer.valueOf(1000);
	}

	/**
	 * Called after the action is triggered.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Does nothing, with no message, when no device is current.
		if(DeviceManager.getInstance().getCurrentDevice() != null)
		{
			MainFrame2.setIpdcMode();
		}
	}
}
