/*
 * A StopDeviceAction labelled Stop Decryption with the stop icon, stored under identifier 151 in
 * the factory's cache.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * The Class StopDecryptionAction.
 * 
 */
public final class StopDecryptionAction extends StopDeviceAction
{
	
	/**
	 * The Constructor.
	 */
	public StopDecryptionAction()
	{
		super("Stop Decryption", UiConstants.stopIcon);
		actionId = 151;
	}
}
