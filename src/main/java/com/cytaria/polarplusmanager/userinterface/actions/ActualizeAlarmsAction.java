/*
 * Takes the object selected in the main window's ha panel and, if it is a MappingTable, opens it
 * and then resets it; an exception from either call is shown in an error dialog with a single OK
 * option.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class ActualizeAlarmsAction extends BaseManagerAction
{
  public ActualizeAlarmsAction()
  {
    super("Actualize alarms");
    this.actionId = 0;
  }

  public final void actionPerformed(ActionEvent e)
  {
    Object object = DeviceManager.getInstance().getMainWindow().haPanel.getSelectedObject();

    // A null selection or any object that is not a MappingTable fails instanceof, so nothing
    // happens.
    if ((object instanceof MappingTable))
    {
      MappingTable selectedM = (MappingTable)object;
      try
      {
        selectedM.open();
        selectedM.reset();
      } catch (Exception ex) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Actualize ASI-Switch", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      }
    }
  }
}
