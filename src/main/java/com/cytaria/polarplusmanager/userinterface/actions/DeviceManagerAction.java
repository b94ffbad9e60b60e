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
    // Only checking the item acts: the divider is set to 200 and panel 0 is selected. Unchecking
    // changes nothing.
    if (item.isSelected()) {
      DeviceManager.getInstance().getMainWindow().setDividerLocation(200);

      DeviceManager.getInstance().getMainWindow().selectPanel(0);
    }
  }
}
