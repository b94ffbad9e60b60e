/*
 * Saves through the static ServiceBrowserPanel.saveStreamingConfig(), with the save icon and id
 * 136; the multiplexing and output save actions here call that same method.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceBrowserPanel;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

public final class SaveStreamingConfigAction extends BaseManagerAction
{
  public SaveStreamingConfigAction()
  {
    super("Save Streaming Configuration", ThemeManager.saveIcon);
    this.actionId = 136;
  }

  public final void actionPerformed(ActionEvent evt)
  {
    DeviceManager.getInstance();
    ServiceBrowserPanel.saveStreamingConfig();
  }
}
