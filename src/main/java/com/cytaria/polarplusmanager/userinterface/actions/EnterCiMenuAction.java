/*
 * Opens the common interface menu window for the current device when the action fires. It gets the
 * device's MMI manager through its firmware or its playback object. If a window is already
 * registered as that manager's listener, that window is reused; otherwise a new window is built
 * around the manager. Any exception ends in an error dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.cimmi.MmiManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.userinterface.CommonInterfaceFrame;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Enter CI Menu manager action
 */
public final class EnterCiMenuAction extends BaseManagerAction
{

   public EnterCiMenuAction()
   {
      super("Enter CI Menu", UiConstants.camMmiIcon);
      actionId = 17;
   }

   @Override
public final void actionPerformed(ActionEvent evt)
   {
      AbstractDevice devs;
      MmiManager mmiMngr = null;

      try
      {
         devs = DeviceManager.getInstance().getCurrentDevice();
         // With no current device, the licence check runs instead and nothing is opened.
         if (devs == null)
         {
            MainFrame2.checkLicence();
            return;
         }

         if (devs instanceof FirmwareDeviceBase)
         {
            mmiMngr = ((FirmwareDeviceBase) devs).getFirmware().getMmiManager();
         }
         else if (devs instanceof OrionReceiver)
         {
            mmiMngr = ((OrionReceiver) devs).getPlayback().getMmiManager();
         }

         // Device types other than the two handled above leave the manager null, so the action
         // does nothing for them.
         if (mmiMngr == null)
            return;

         if (mmiMngr.getListener() != null)
         {
            CommonInterfaceFrame ciFrame;

            ciFrame = mmiMngr.getListener();
            // An iconified window is restored to normal state; any other window is made visible
            // with setVisible.
            if (ciFrame.getExtendedState() == Frame.ICONIFIED)
               ciFrame.setExtendedState(Frame.NORMAL);
            else
               ciFrame.setVisible(true);
         }
         else
         {
            new CommonInterfaceFrame(mmiMngr);
         }
      }
      catch (Exception e)
      {
         JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "ERROR: " + e.getMessage(),
               "Enter MMI Menu", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
               UiConstants.okOptions, UiConstants.okOptions[0]);
      }
   }
}
