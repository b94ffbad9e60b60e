/*
 * Toggles device index 5 in the main window from a menu item's selection state: selecting calls
 * setDeviceIndex(5), deselecting calls clearDeviceIndex(5). The event source must be a JMenuItem,
 * or the cast throws ClassCastException.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public final class TransToggleAction extends BaseManagerAction
{
  public TransToggleAction()
  {
    super("TRANS");

    this.actionId = 177;
  }

  public final void actionPerformed(ActionEvent e)
  {
    JMenuItem item = (JMenuItem)e.getSource();
    if (item.isSelected()) {
      DeviceManager.getInstance().getMainWindow().setDeviceIndex(5);
    }
    else
      DeviceManager.getInstance().getMainWindow().clearDeviceIndex(5);
  }
}
