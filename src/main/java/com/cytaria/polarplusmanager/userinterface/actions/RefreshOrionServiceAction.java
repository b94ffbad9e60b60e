/*
 * Reloads the manager's service list while a wait cursor is shown. It then reports success, or the
 * LicenceException message, in a dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class RefreshOrionServiceAction extends BaseManagerAction
{

   public RefreshOrionServiceAction()
   {
	   super("Refresh Orion Service", ThemeManager.refreshIcon );
       actionId = 124;
   }

   @Override
public final void actionPerformed(ActionEvent evt)
   {
      try
      {
          // The wait cursor is set first, so it shows while loadServiceList runs on this thread.
          DeviceManager
              .getInstance()
              .getMainWindow()
              .setCursor(
                  new Cursor(Cursor.WAIT_CURSOR));
          DeviceManager.getInstance().loadServiceList();        	
          // Reached only when loadServiceList returned without throwing.
          JOptionPane.showOptionDialog(
              DeviceManager.getInstance().getMainWindow(),
              "The Orion Service have been refreshed ok.",
              "Refresh Orion Service",
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.INFORMATION_MESSAGE, 
              null,
              UiConstants.okOptions,
              UiConstants.okOptions[0]);
      }
      catch (LicenceException e)
      {
         JOptionPane.showOptionDialog(
         DeviceManager.getInstance().getMainWindow(),
         e.getMessage(),
         "Refresh Orion Service",
         JOptionPane.DEFAULT_OPTION,
         JOptionPane.ERROR_MESSAGE,
         null,
         UiConstants.okOptions,
         UiConstants.okOptions[0]);
      }
      finally
      {
         // Runs on every exit, including exceptions other than LicenceException that propagate to
         // the caller, so the cursor does not stay busy.
         DeviceManager
         .getInstance()
         .getMainWindow()
         .setCursor(Cursor.getDefaultCursor());
      }
   }
}
