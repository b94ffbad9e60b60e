/*
 * Refreshes the service list in the main window's services panel each time the action fires; the
 * action keeps no state of its own.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;

import zenraro.application.user.DeviceManager;

public final class RefreshServiceAction extends BaseManagerAction {
   public RefreshServiceAction() {
      super("Refresh Service");
      actionId = 126;
   }

   public final void actionPerformed(ActionEvent actionEvent) {
      DeviceManager.getInstance().getMainWindow().servicesPanel.list.refresh();
   }
}
