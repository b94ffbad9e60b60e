/*
 * Menu action that asks the services list to delete a network; no selection is passed in, so the
 * list chooses which one.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;

import zenraro.application.user.DeviceManager;

public final class DeleteSubzoneAction extends BaseManagerAction
{
	public DeleteSubzoneAction()
	{
		super("Delete Subzone");
		
		this.actionId=51;
	}

	public final void actionPerformed(ActionEvent e)
	{
		DeviceManager.getInstance().getMainWindow().servicesPanel.list.deleteNetwork();
	}
}
