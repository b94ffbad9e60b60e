/*
 * Inherits the streaming-service adding behaviour and relabels it "Add New Transcoded Service",
 * with identifier 12.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class AddNewTranscodedServiceAction extends AddStreamingServiceAction
{
	/**
	 * Default constructor.
	 */
	public AddNewTranscodedServiceAction()
	{
		super("Add New Transcoded Service");
		actionId = Integer.valueOf(12);
	}
}
