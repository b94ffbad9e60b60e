/*
 * ViewServiceInfoAction reused with the label View Multiplexed Service and actionId 193, matching
 * its case in ActionFactory.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * The Class ViewMultiplexedServiceAction.
 * 
 */
public final class ViewMultiplexedServiceAction extends ViewServiceInfoAction
{
	
	/**
	 * The Constructor.
	 */
	public ViewMultiplexedServiceAction()
	{
		super("View Multiplexed Service");
		actionId = 193;
	}
}
