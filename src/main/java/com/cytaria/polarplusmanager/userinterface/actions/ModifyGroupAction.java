/*
 * Lets the user choose a group, edit it in GroupWizard and replace the old group with the wizard's
 * result. Both dialogs are opened with the value 101, and only the first selected group is edited.
 * The wizard's result code decides whether the replacement runs, nothing happens, or an error is
 * shown.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.groups.GroupSelectDialog;
import com.cytaria.polarplusmanager.userinterface.groups.GroupWizard;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class ModifyGroupAction extends BaseManagerAction
{
  public ModifyGroupAction()
  {
    super("Modify Group");
    
    actionId = 94;
  }

  public final void actionPerformed(ActionEvent ae)
  {
    GroupSelectDialog selectionDialog = new GroupSelectDialog(DeviceManager.getInstance().getMainWindow(), 101);
    
    selectionDialog.setVisible(true);
    if (!selectionDialog.isConfirmed())
      return;
    // get(0) requires at least one selected group once the selection is confirmed.
    Vector selectedEntries = selectionDialog.getSelectedGroups();
    RoutingTable group = (RoutingTable)selectedEntries.get(0);
    
    GroupWizard wizard = new GroupWizard(DeviceManager.getInstance().getMainWindow(), group, 101);
    wizard.setVisible(true);
    // Result 0 applies the edited group through replaceService, 1 changes nothing, and 2 reports
    // an error naming the group kind; other values are ignored.
    switch (wizard.getResult())
    {
    case 0:
      RoutingTable newGroup = wizard.getGroup();      
      try
      {
        DeviceManager.getInstance(); DeviceManager.replaceService(group, newGroup);
      }
      catch (Exception ge)
      {
        // A failed replacement shows the exception's message and ends the action.
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
            ge.getMessage(), 
            "Modify Group", 
            JOptionPane.DEFAULT_OPTION, 
            JOptionPane.ERROR_MESSAGE, 
            null, 
            UiConstants.okOptions, 
          UiConstants.okOptions[0]);
        
        return;      
      }      
      break;
    case 1:
      break;
    case 2:      
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
          "ERROR modifying the Group " + Integer.toString(group.getKind()), 
          "Modify Group", 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.ERROR_MESSAGE, 
          null, 
          UiConstants.okOptions, 
          UiConstants.okOptions[0]);
      break;
    default:
      break;
    }
  }
}
