/*
 * Sets or clears device index 21 on the main window according to the selected state of the menu
 * item that fired the action.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public final class BridgeCofdmAction extends BaseManagerAction
{
  public BridgeCofdmAction()
  {
    super("BRIDGE-COFDM");

    actionId = 214;
  }

  public final void actionPerformed(ActionEvent evt)
  {
    // The event source is cast to JMenuItem, so the action must be triggered from a menu item.
    JMenuItem mi = (JMenuItem)evt.getSource();
    
    if (mi.isSelected())
      DeviceManager.getInstance().getMainWindow().setDeviceIndex(21);
    else
      DeviceManager.getInstance().getMainWindow().clearDeviceIndex(21);
  }
}
