/*
 * A DeleteServiceAction relabelled Delete Orion Service and registered under the factory
 * identifier 47.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * The Class DeleteOrionServiceAction.
 * 
 */
public final class DeleteOrionServiceAction extends DeleteServiceAction
{

	/**
	 * The Constructor.
	 */
	public DeleteOrionServiceAction()
	{
		super("Delete Orion Service");
		actionId = 47;
	}
}
