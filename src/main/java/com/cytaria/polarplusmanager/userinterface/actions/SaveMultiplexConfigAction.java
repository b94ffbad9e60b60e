/*
 * Saves the current streaming (multiplexing) configuration through the static
 * ServiceBrowserPanel.saveStreamingConfig when triggered.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceBrowserPanel;

public final class SaveMultiplexConfigAction extends BaseManagerAction {
   public SaveMultiplexConfigAction() {
      super("Save Multiplexing Configuration", ThemeManager.saveMultiplexIcon);
      actionId = 134;
   }

   public final void actionPerformed(ActionEvent actionEvent) {
      // The DeviceManager instance returned here is discarded; the save call does not use it.
      DeviceManager.getInstance();
      ServiceBrowserPanel.saveStreamingConfig();
   }
}
