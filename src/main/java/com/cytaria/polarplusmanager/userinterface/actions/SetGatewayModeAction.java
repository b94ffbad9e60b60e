/*
 * Menu action labelled Set Gateway Mode with id 117; when fired, it passes mode 0 to
 * MainFrame2.setOrionReceiverMode.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.userinterface.MainFrame2;

import java.awt.event.ActionEvent;

public final class SetGatewayModeAction extends BaseManagerAction
{
	public SetGatewayModeAction()
	{
		super("Set Gateway Mode");
		this.actionId = 117;
	}

	public void actionPerformed(ActionEvent e)
	{
		DeviceManager.getInstance();
		MainFrame2.setOrionReceiverMode(0);
	}
}
