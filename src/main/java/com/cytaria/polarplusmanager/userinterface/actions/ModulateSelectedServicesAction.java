/*
 * Service action for modulating selected services; it supplies only its label, the modulate icon
 * and its action id.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

public final class ModulateSelectedServicesAction extends ServiceAction
{
	public ModulateSelectedServicesAction()
	{
		super("Modulate Selected Services", UiConstants.modulateIcon);
		
		this.actionId=206;
	}
}
