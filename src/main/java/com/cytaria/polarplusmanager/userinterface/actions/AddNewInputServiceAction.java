/*
 * Names the inherited input-service action "Add New Input Service" and gives it identifier 207.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class AddNewInputServiceAction extends AddInputServiceAction
{
	/**
	 * Default constructor.
	 */
	public AddNewInputServiceAction()
	{
		super("Add New Input Service");
		actionId = Integer.valueOf(207);
	}
}
