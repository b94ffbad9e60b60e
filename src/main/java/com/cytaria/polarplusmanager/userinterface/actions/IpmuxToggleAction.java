/*
 * Mirrors a JMenuItem's check state onto device index 7 of the main window, setting it when the
 * item is selected and clearing it otherwise; any other event source fails the cast.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public final class IpmuxToggleAction extends BaseManagerAction
{
  public IpmuxToggleAction()
  {
    super("IPMUX");
    this.actionId = 174;
  }

  public final void actionPerformed(ActionEvent ev)
  {
    JMenuItem item = (JMenuItem)ev.getSource();
    if (item.isSelected())
      DeviceManager.getInstance().getMainWindow().setDeviceIndex(7);
    else
      DeviceManager.getInstance().getMainWindow().clearDeviceIndex(7);
  }
}
