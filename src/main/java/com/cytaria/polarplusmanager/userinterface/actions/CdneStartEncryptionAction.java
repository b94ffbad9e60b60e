/*
 * Supplies only a label, the start icon and identifier 145; the start behaviour comes from
 * StartEncryptionAction.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

public final class CdneStartEncryptionAction extends StartEncryptionAction
{
	public CdneStartEncryptionAction()
	{
		super("Start Encryption", UiConstants.startIcon);
		
		this.actionId=145;
	}
}
