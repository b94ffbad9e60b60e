/*
 * Inherits the service-info viewing behaviour, labelled "View Transcoded Service Info." with
 * identifier 183.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class ViewTranscodedServiceInfoAction extends ViewServiceInfoAction
{
	/**
	 * Default constructor.
	 */
	public ViewTranscodedServiceInfoAction()
	{
		super("View Transcoded Service Info.");
		actionId = Integer.valueOf(183);
	}
}
