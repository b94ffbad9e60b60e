/*
 * Disconnects the current device from the main window. With no current device it only shows a
 * warning. Otherwise it shows a wait cursor, chooses killConnection or closeOldAdapter from the
 * device status, and then restores the default cursor. A LicenceException2 from either call is
 * logged and shown, and the application then exits through exitAndSave.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import static com.cytaria.polarplusmanager.userinterface.UiConstants.okOptions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * "Disconnect" the current device .
 */
public final class DisconnectAction
  extends BaseManagerAction

{

  //~ Constructors -------------------------------------------------------------

  /**
   * Creates a new DisconnectAction object.
   */
  public DisconnectAction(){
    super("Disconnect", ThemeManager.disconnectIcon);
    actionId = 91;
  }

  //~ Methods ------------------------------------------------------------------

  /**
   * This function is called when the action is executed.
   *
   * @param evt the event associated with the button
   */
  public final void actionPerformed(ActionEvent evt){
    AbstractDevice pDevice;
    DeviceManager manager;

    manager = DeviceManager.getInstance();

    pDevice = manager.getCurrentDevice();

    // With nothing to disconnect, the action warns and returns before the cursor changes, so there
    // is no cursor to restore.
    if (pDevice == null){
      JOptionPane.showOptionDialog(manager.getMainWindow(),
                                   "There isn't any connected device.",
                                   "Disconnect",
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.WARNING_MESSAGE,
                                   null,
                                   okOptions,
                                   okOptions[0]);
      return;
    }

    // The wait cursor stays on through both disconnect paths and through the licence dialog.
    manager.getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try{
      // Status -1 and status 2 go to closeOldAdapter. Every other status, for example 1, goes to
      // killConnection.
      if ((pDevice.getStatus() != -1) &&
          (pDevice.getStatus() != 2)){
        manager.killConnection();
      } else{
        manager.closeOldAdapter();
      }
    } catch (LicenceException2 le) {
      logger.error(le.getMessage());
      JOptionPane.showOptionDialog(manager.getMainWindow(),
                                     le.getMessage(),
                                     "Licence",
                                      JOptionPane.DEFAULT_OPTION,
                                      JOptionPane.ERROR_MESSAGE,
                                      null,
                                      okOptions,
                                      okOptions[0]);
      // A licence failure calls exitAndSave instead of returning, so the cursor restore below runs
      // only if that call returns.
      PolarPlusManagerApplication.getInstance().exitAndSave();
    }

    manager.getMainWindow().setCursor(Cursor.getDefaultCursor());
  }
}
