/*
 * Calls the static ServiceBrowserPanel.saveStreamingConfig() under the output configuration label;
 * the multiplexing and streaming save actions make the same call, so all three write whatever that
 * method saves.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceBrowserPanel;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

public final class SaveOutputConfigAction extends BaseManagerAction
{
  public SaveOutputConfigAction()
  {
    super("Save Output Configuration", ThemeManager.saveIcon);
    this.actionId = 212;
  }

  public final void actionPerformed(ActionEvent evt)
  {
    DeviceManager.getInstance();
    ServiceBrowserPanel.saveStreamingConfig();
  }
}
