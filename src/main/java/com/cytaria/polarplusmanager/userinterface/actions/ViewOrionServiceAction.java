/*
 * Service info viewer variant that sets only its label and action id.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class ViewOrionServiceAction extends ViewServiceInfoAction
{
	public ViewOrionServiceAction()
	{
		super("View Orion  Service");
		
		this.actionId=179;
	}
}
