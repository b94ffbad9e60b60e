/*
 * Hands straight to the services panel's list, which deletes the frequencies currently selected
 * there and so decides which entries are affected.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import java.awt.event.ActionEvent;

public final class DeleteFrequenciesAction extends BaseManagerAction
{
  public DeleteFrequenciesAction()
  {
    super("Delete Frequency(ies)");
    this.actionId = 52;
  }

  public final void actionPerformed(ActionEvent e)
  {
    DeviceManager.getInstance().getMainWindow().servicesPanel.list.deleteSelectedFrequencies();
  }
}
