/*
 * Removes remote devices chosen in a RemoveDevicesDialog that lists the connected devices. The
 * action stops with a warning when nothing is connected, and it acts only when the dialog reports
 * a confirmed removal. A wait cursor is shown during removal, and any failure is displayed with
 * its message.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.remoteconfiguration.RemoveDevicesDialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class RemoveRemoteDevicesAction extends BaseManagerAction {
  
  public RemoveRemoteDevicesAction() {
    super("Remove Remote Device(s)");
    this.actionId = 97;
  }
  
  public final void actionPerformed(ActionEvent evt) {
    Vector selected;
    
    /* Check the current devices*/
    if (DeviceManager.getInstance().countConnectedDevices() == 0) {
      // With no connected devices, a warning is shown and the dialog is never opened.
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any remote device into the system", "Remove Remote Devices", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      return;
    }
    /* Show the remove devices dialog */
    RemoveDevicesDialog removeDialog = new RemoveDevicesDialog(DeviceManager.getInstance().getMainWindow(), DeviceManager.getInstance().getConnectedDevices());
    // isRemoved is read right after setVisible returns; when it is false, the selection is ignored
    // and nothing changes.
    removeDialog.setVisible(true);
    /* Check if the removal was confirmed */
    if (removeDialog.isRemoved()) {
      /* Get the selection */
      selected = removeDialog.getSelectedDevices();
      // The wait cursor is set inside the try so the finally block restores it whether
      // removeDevices succeeds or throws.
      try {
        DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        /* Remove the selected devices */
        DeviceManager.getInstance().removeDevices(selected);
      }catch (Exception ex) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Remove Remote Device", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);      
      }finally {
        // The cursor is reset only on the path that changed it; the other exits leave it
        // untouched.
        DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
      }
    }
  }
}
