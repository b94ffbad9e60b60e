/*
 * Switches bridge mode on through the static MainFrame2.setBridgeMode(), only when DeviceManager
 * reports a current device; with no device the action does nothing and shows no message.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.userinterface.MainFrame2;

import java.awt.event.ActionEvent;

public final class SetBridgeModeAction extends BaseManagerAction
{
  public SetBridgeModeAction()
  {
    super("Set Bridge Mode");
    this.actionId = 14;
  }

  public final void actionPerformed(ActionEvent e)
  {
    DeviceManager.getInstance();
    if (DeviceManager.getCurrentDevice() != null)
    {
      DeviceManager.getInstance();
      MainFrame2.setBridgeMode();
    }
  }
}
