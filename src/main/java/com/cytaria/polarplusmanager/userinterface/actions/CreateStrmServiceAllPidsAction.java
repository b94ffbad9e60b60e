/*
 * Service action labelled "Create Strm Service(s) With ALL PIDs", with identifier 31 and the
 * inherited reuseExisting flag switched on.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class CreateStrmServiceAllPidsAction extends ServiceAction
{
	/**
	 * Default constructor.
	 */
	public CreateStrmServiceAllPidsAction()
	{
		super("Create Strm Service(s) With ALL PIDs");
		actionId = Integer.valueOf(31);
		reuseExisting = true;
	}
}
