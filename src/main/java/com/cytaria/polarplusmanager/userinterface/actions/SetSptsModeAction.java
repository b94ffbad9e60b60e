/*
 * Menu action that switches the main frame to SPTS mode through a static call; it does nothing
 * when no device is current.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;

public final class SetSptsModeAction extends BaseManagerAction
{
	public SetSptsModeAction()
	{
		super("Set SPTS Mode");
		
		this.actionId=56;
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (DeviceManager.getInstance().getCurrentDevice() !=null)
		{
			MainFrame2.setSptsMode();
		}
	}
}
