package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public final class DeviceManagerAction extends BaseManagerAction
{
  public DeviceManagerAction()
  {
    super("Device Manager");
    this.actionId = 164;
  }

  public final void actionPerformed(ActionEvent ev)
  {
    JMenuItem item = (JMenuItem)ev.getSource();
    // Only checking the item acts: the device manager view (200) is shown and tab 0 is selected. Unchecking
    // changes nothing.
    if (item.isSelected()) {
      DeviceManager.getInstance().getMainWindow().setView(200);

      DeviceManager.getInstance().getMainWindow().selectTab(0);
    }
  }
}
