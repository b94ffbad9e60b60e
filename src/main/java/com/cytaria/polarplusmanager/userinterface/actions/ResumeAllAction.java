/*
 * After an OK/Cancel confirmation, tries to start the application on every device known to
 * DeviceManager, then reports the hosts that were skipped or failed. A device whose group is in an
 * active cluster, or that raises NoPermissionException, is collected as denied. One raising
 * LicenceException is collected as failed, and a LicenceException2 shows a licence message and
 * calls exitAndSave. Each host list is shown afterwards in its own dialog when it is not empty.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class ResumeAllAction extends BaseManagerAction
{
   // List of hosts that cannot be resumed because current user
   // doesn't have enough permissions or they belong to an active cluster.
   private Vector deniedHosts = new Vector(0);

   // List of hosts that failed to resume.
   private Vector failedHosts = new Vector(0);

   public ResumeAllAction()
   {
      super("Resume ALL");
      actionId = 100;
   }

   @Override
   public final void actionPerformed(ActionEvent evt)
   {
      AbstractDevice devs;
      int answer;

      answer =
         JOptionPane.showOptionDialog(
            DeviceManager.getInstance().getMainWindow(), "Are you sure to continue?", "Resume ALL",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okCancelOptions,
            UiConstants.okCancelOptions[0]);

      if (answer == JOptionPane.OK_OPTION)
      {
         // Both lists are instance fields reused by every run, so they are emptied before this
         // run's hosts are collected.
         deniedHosts.clear();
         failedHosts.clear();
         DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
         Enumeration list = DeviceManager.getInstance().getDevices().elements();

         while (list.hasMoreElements())
         {
            RoutingTable clu;

            devs = (AbstractDevice) list.nextElement();

            // A device without network settings skips the cluster check, and its start is always
            // attempted.
            if (devs.getNetworkSettings() != null)
            {
               clu = DeviceManager.getInstance().findServiceByKey(devs.getNetworkSettings());

               if (DeviceManager.getInstance().isServiceInCluster(clu))
               {
                  // A clustered device is counted as denied, and startApplication is not called
                  // for it.
                  deniedHosts.add(devs.getAddress().getHostAddress());
                  continue;
               }
            }

            try
            {
               devs.startApplication();
            }
            catch (NoPermissionException ee)
            {
               deniedHosts.add(devs.getAddress().getHostAddress());
            }
            catch (LicenceException2 aLe)
            {
               // A licence error shows its message and then calls exitAndSave for the whole
               // application.
               JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), aLe.getMessage(), "Licence",
                  JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
                  UiConstants.okOptions[0]);

               PolarPlusManagerApplication.getInstance().exitAndSave();
            }
            catch (LicenceException e)
            {
               failedHosts.add(devs.getAddress().getHostAddress());
            }
         }

         // Denied hosts are reported before failed ones, each list in a separate dialog.
         if (deniedHosts.size() != 0)
            showDeniedHosts();

         if (failedHosts.size() != 0)
            showFailedHosts();

         DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
      }
   }

   /**
    * Puts a comma before every host except the first and a line break before hosts 0, 3, 6 and so
    * on. For hosts A, B, C and D, the text after the prefix is a line break, then A, B, C followed
    * by a comma, then a line break and D.
    */
   private void showDeniedHosts()
   {
      String message;

      message = "Error: You don't have permission to resume these devices: ";
      for (int i = 0; i < deniedHosts.size(); i++)
      {
         if (i != 0)
            message += ", ";

         if ((i % 3) == 0)
            message += "\n";

         message += (String) deniedHosts.get(i);
      }
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), message, "Resume ALL",
         JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
         UiConstants.okOptions[0]);
   }

   /**
    * Uses the same layout as showDeniedHosts, three hosts per line, for the failed list.
    */
   private void showFailedHosts()
   {
      String message = "Error resuming these devices: ";
      for (int i = 0; i < failedHosts.size(); i++)
      {
         if (i != 0)
            message += ", ";

         if ((i % 3) == 0)
            message += "\n";

         message += (String) failedHosts.get(i);
      }
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), message, "Resume ALL",
         JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
         UiConstants.okOptions[0]);
   }
}
