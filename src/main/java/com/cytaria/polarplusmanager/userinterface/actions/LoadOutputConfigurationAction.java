package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

/**
 * Action to load an output configuration into the current selected device.
 * ActionId: 80
 */
public final class LoadOutputConfigurationAction extends LoadBridgeConfigurationAction {

	/**
	* Constructor.
	 */
	public LoadOutputConfigurationAction() {
		super("Load Output Configuration", ThemeManager.loadIcon);
		this.actionId = 80;
		// Loading works as in the superclass, with modeName set to "Output".
		this.modeName = "Output";
	}
}
