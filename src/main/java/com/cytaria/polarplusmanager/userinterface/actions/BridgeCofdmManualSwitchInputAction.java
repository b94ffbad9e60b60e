/*
 * A ManualSwitchInputAction labelled "Manual Switch Input" that sets actionId to 213 after calling
 * the parent constructor.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * The Class BridgeCofdmManualSwitchInputAction.
 * 
 */
public final class BridgeCofdmManualSwitchInputAction extends ManualSwitchInputAction
{
	
	/**
	 * The Constructor.
	 */
	public BridgeCofdmManualSwitchInputAction()
	{
		super("Manual Switch Input");
		actionId = 213;
	}
}
