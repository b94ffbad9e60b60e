/*
 * ModifyServiceAction behaviour under the label Modify Orion Service and the factory identifier
 * 111.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * The Class ModifyOrionServiceAction.
 * 
 */
public final class ModifyOrionServiceAction extends ModifyServiceAction
{

	/**
	 * The Constructor.
	 */
	public ModifyOrionServiceAction()
	{
		super("Modify Orion Service");
		actionId = 111;
	}
}
