/*
 * Saves the streaming configuration through the static ServiceBrowserPanel.saveStreamingConfig,
 * the same call the search actions make when the user chooses to save before the streaming
 * services are removed.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceBrowserPanel;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

public final class SaveOrionConfigAction
  extends BaseManagerAction
{
    public SaveOrionConfigAction(){
        super("Save Orion Configuration", ThemeManager.saveOrionIcon);
        actionId=135;
    }
    
    public final void actionPerformed(ActionEvent evt){
        DeviceManager.getInstance();
        ServiceBrowserPanel.saveStreamingConfig(); //Saves the Orion config.
    }
}
