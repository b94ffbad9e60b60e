/*
 * Runs the group wizard and acts on its result code once setVisible returns. Result 0 registers
 * the group the wizard built, 2 shows a fixed error, and any other value ends the action with no
 * change.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.groups.GroupWizard;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class CreateGroupAction extends BaseManagerAction {
  
  public CreateGroupAction() {
    super("Create Group");
    this.actionId = 90;
  }
  
  public final void actionPerformed(ActionEvent evt) {
    RoutingTable service;
    
    GroupWizard wizard = new GroupWizard(DeviceManager.getInstance().getMainWindow());
    wizard.setVisible(true);
    /* Check the result */
    switch (wizard.getResult()) {
      // The group from the wizard is added through the static DeviceManager.addGroup. A failure
      // there is shown with its own message, and no group is added.
      case 0: {
        service = wizard.getGroup();
        try {
          DeviceManager.addGroup(service);
        }catch (Exception ex) {
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Create Group", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);      
        }        
      }break;
      case 2: {
        /* Show and error and exit */
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "ERROR creating a new Group of Devices.", "Create New Group", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      }break;
      // Result 1 and any result code without a case fall through to the end of the method with no
      // further action.
      case 1: {/* do nothing*/}break;
    }        
  }
}
