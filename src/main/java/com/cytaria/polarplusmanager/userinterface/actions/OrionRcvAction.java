/*
 * Turns device index 32 on or off in the main window, following the checked state of the menu item
 * that fired the action.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public final class OrionRcvAction extends BaseManagerAction {
  public OrionRcvAction() {
    super("ORION-RCV");
    actionId = 176;
  }
  public final void actionPerformed(ActionEvent e) {
    // The event source must be a JMenuItem; any other source makes this cast throw.
    JMenuItem item = (JMenuItem) e.getSource();
    if (item.isSelected()) {
      DeviceManager.getInstance().getMainWindow().setDeviceIndex(32);
    } else {
      DeviceManager.getInstance().getMainWindow().clearDeviceIndex(32);
    }
  }
}
