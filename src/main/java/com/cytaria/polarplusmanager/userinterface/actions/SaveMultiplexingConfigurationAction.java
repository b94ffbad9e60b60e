/*
 * An action with a save icon that saves the current multiplexing configuration by calling the
 * static saveStreamingConfig method of ServiceBrowserPanel.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceBrowserPanel;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

public final class SaveMultiplexingConfigurationAction extends BaseManagerAction {


    public SaveMultiplexingConfigurationAction() {

        super("Save Multiplexing Configuration ", 
                ThemeManager.saveIcon);
        // Stored in the actionId field inherited from BaseManagerAction.
        actionId = 131;
    }

    /**
     * Saves the current multiplexing configuration.
     *
     * @param e The event.
     */
    @Override
	public final void actionPerformed(ActionEvent e) {
        DeviceManager.getInstance();
        // Save the current multiplexing configuration.
        ServiceBrowserPanel.saveStreamingConfig();
    }
}
