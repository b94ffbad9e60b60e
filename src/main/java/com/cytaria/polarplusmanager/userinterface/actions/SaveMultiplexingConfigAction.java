/*
 * Saves a configuration by calling the static ServiceBrowserPanel.saveStreamingConfig(), the same
 * call the output and streaming save actions make in this package, so what gets written is decided
 * entirely inside that method.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ServiceBrowserPanel;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.event.ActionEvent;

public final class SaveMultiplexingConfigAction extends BaseManagerAction
{
  public SaveMultiplexingConfigAction()
  {
    super("Save Multiplexing Configuration", ThemeManager.saveIcon);
    this.actionId = 200;
  }

  public final void actionPerformed(ActionEvent evt)
  {
    DeviceManager.getInstance();
    ServiceBrowserPanel.saveStreamingConfig();
  }
}
