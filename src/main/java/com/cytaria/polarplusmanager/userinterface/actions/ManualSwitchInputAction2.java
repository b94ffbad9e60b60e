/*
 * A ManualSwitchInputAction with the same label but identifier 213, so the factory caches it
 * separately from 160.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * The Class ManualSwitchInputAction2.
 * 
 */
public final class ManualSwitchInputAction2 extends ManualSwitchInputAction
{
	
	/**
	 * The Constructor.
	 */
	public ManualSwitchInputAction2()
	{
		super("Manual Switch Input");
		actionId = 213;
	}
}
