/*
 * Reloads the service list under a wait cursor and confirms success in an information dialog. A
 * LicenceException thrown by the reload is shown with its own message. Any other unchecked
 * exception leaves this method, but the finally block still restores the default cursor first.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class RefreshMultiplexedServicesAction extends BaseManagerAction
{
  public RefreshMultiplexedServicesAction()
  {
    super("Refresh Multiplexed Services", ThemeManager.REFRESH_ICON);
    
    actionId = 196;
  }

  public final void actionPerformed(ActionEvent ae)
  {
    try
    {
      DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      
      // The success dialog below appears only if this reload completes without throwing.
      DeviceManager.getInstance().loadServiceList();
            
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
          "All the Mux-Modulator outputs have been refreshed ok.", 
          "Refresh Outputs", 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.INFORMATION_MESSAGE, 
          null, 
          UiConstants.okOptions, 
          UiConstants.okOptions[0]);
    }
    catch (LicenceException le)
    {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
          le.getMessage(), 
          "Refresh MUX-Modulator Outputs", 
          JOptionPane.DEFAULT_OPTION, 
          JOptionPane.ERROR_MESSAGE, 
          null, 
          UiConstants.okOptions, 
          UiConstants.okOptions[0]);
    }
    finally
    {
      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
    }
  }
}
