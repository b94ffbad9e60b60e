package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

public abstract class WaitCursorAction extends BaseManagerAction
{
  public WaitCursorAction(String actionName)
  {
    super(actionName);
  }

  /**
   * Shows the wait cursor while all services of the current device are removed (its streaming
   * panel's removeAllServices) and the service view refreshes, then puts the default cursor back.
   */
  public void actionPerformed(ActionEvent e)
  {
    DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
    DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.refresh();
    DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
  }
}
