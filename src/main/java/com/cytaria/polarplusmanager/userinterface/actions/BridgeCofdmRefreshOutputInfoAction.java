/*
 * Reloads the device manager's service list while the main window shows a wait cursor, confirms
 * success in a dialog and shows a LicenceException's message in an error dialog; the finally block
 * restores the default cursor on every path, including unchecked exceptions.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class BridgeCofdmRefreshOutputInfoAction extends BaseManagerAction
{
  public BridgeCofdmRefreshOutputInfoAction()
  {
    super("Refresh Ouput Information", ThemeManager.refreshIcon);
    this.actionId = 210;
  }

  public final void actionPerformed(ActionEvent e)
  {
    try
    {
      // Set before the load so the user sees a busy cursor while loadServiceList runs.
      DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      DeviceManager.getInstance().loadServiceList();
      // It is shown only after loadServiceList returns normally.
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "All the inputs information have been refreshed ok.", "Refresh Inputs Information", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
    }
    catch (LicenceException e1)
    {
      // Here -1 and 0 are JOptionPane.DEFAULT_OPTION and ERROR_MESSAGE, the same values named
      // elsewhere.
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e1.getMessage(), "Refresh Inputs Information", -1, 0, null, UiConstants.okOptions, UiConstants.okOptions[0]);
    }
    finally
    {
      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
    }
  }
}
