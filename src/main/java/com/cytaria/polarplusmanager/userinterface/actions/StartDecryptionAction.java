/*
 * Decryption variant of the encryption start action; it passes its own label, the start icon and
 * its action id.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

public final class StartDecryptionAction extends StartEncryptionAction
{
	public StartDecryptionAction()
	{
		super("Start Decryption", UiConstants.startIcon);
		
		this.actionId=143;
	}
}
