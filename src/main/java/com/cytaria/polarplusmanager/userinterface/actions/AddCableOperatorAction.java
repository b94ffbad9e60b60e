/*
 * Swing action registered under id 4 whose only work, on each trigger, is to ask the main window's
 * services panel list to add a new zone, passing 3.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

public final class AddCableOperatorAction extends BaseManagerAction
{
  public AddCableOperatorAction()
  {
    super("Add New Cable Operator");
    this.actionId = 4;
  }

  public final void actionPerformed(ActionEvent ev) {
    DeviceManager.getInstance().getMainWindow().servicesPanel.list.addNewZone(3);
  }
}
