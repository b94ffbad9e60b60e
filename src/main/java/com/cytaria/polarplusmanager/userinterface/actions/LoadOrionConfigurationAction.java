/*
 * Reuses LoadStreamingConfigurationAction unchanged apart from its label and the factory
 * identifier 84 stored in actionId.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * The Class LoadOrionConfigurationAction.
 * 
 */
public final class LoadOrionConfigurationAction extends LoadStreamingConfigurationAction
{

	/**
	 * The Constructor.
	 */
	public LoadOrionConfigurationAction()
	{
		super("Load Orion Configuration");
		actionId = 84;
	}
}
