/*
 * A StartMultiplexAction configured with the Start/Config. Multiplexing label, the start icon and
 * factory identifier 141; all behaviour comes from the superclass.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

/**
 * The Class StartConfigMultiplexingAction.
 * 
 */
public final class StartConfigMultiplexingAction extends StartMultiplexAction
{
	
	/**
	 * The Constructor.
	 */
	public StartConfigMultiplexingAction()
	{
		super("Start/Config. Multiplexing", UiConstants.startIcon);
		actionId = 141;
	}
}
