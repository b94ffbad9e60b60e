/*
 * Configures the inherited LoadBridgeConfigurationAction with its own label, icon, action id 79
 * and the mode name "Multiplexing", adding no behaviour of its own.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

public final class BridgeLoadMultiplexingConfigAction extends LoadBridgeConfigurationAction
{
  public BridgeLoadMultiplexingConfigAction()
  {
    super("Load Multiplexing Configuration ", ThemeManager.loadIcon);
    this.actionId = 79;
    this.modeName = "Multiplexing";
  }
}
