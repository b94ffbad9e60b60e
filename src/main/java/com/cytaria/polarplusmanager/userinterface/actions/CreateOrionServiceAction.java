/*
 * Configures a ServiceAction as the factory's identifier 29, labelled Create Orion Service, with
 * the streaming item icon and reuseExisting set to true.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * The Class CreateOrionServiceAction.
 * 
 */
public final class CreateOrionServiceAction extends ServiceAction
{

	/**
	 * The Constructor.
	 */
	public CreateOrionServiceAction()
	{
		super("Create Orion Service", UiConstants.createStrmItemIcon);
		actionId = 29;
		reuseExisting = true;
	}
}
