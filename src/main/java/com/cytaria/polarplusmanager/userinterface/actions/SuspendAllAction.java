/*
 * After an OK/Cancel confirmation, walks every device known to DeviceManager and calls
 * stopApplication on each, collecting the host addresses of devices that could not be suspended
 * into two lists held as fields. Devices whose network settings map to a clustered service are
 * skipped and go into the permission list, as do devices that throw NoPermissionException, while a
 * plain LicenceException puts the address in the second list. Both lists are cleared at the start
 * of each run, so they describe only the latest run, and each non-empty list is reported in its
 * own error dialog once the loop ends.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;

import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class SuspendAllAction extends BaseManagerAction
{
  /**
   * Host addresses for the permission dialog; filled by actionPerformed and read by
   * showSuspendErrors.
   */
  private Vector suspendErrors = new Vector(0);
  private Vector resumeErrors = new Vector(0);

  public SuspendAllAction()
  {
    super("Suspend ALL");
    this.actionId = 103;
  }

  public final void actionPerformed(ActionEvent e)
  {
    // Only result 0, the first of okCancelOptions, proceeds; closing the dialog returns -1.
    int result = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Are you sure to continue?", "Suspend ALL", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okCancelOptions, UiConstants.okCancelOptions[0]);

    if (result == 0)
    {
      this.suspendErrors.clear();
      this.resumeErrors.clear();

      DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));

      DeviceManager.getInstance(); Enumeration e1 = DeviceManager.getDevices().elements();

      while (e1.hasMoreElements())
      {
        AbstractDevice d = (AbstractDevice)e1.nextElement();
        // Devices without network settings skip the cluster check and go straight to
        // stopApplication.
        if (d.getNetworkSettings() != null)
        {
          DeviceManager.getInstance();
          RoutingTable service = DeviceManager.findServiceByKey(d.getNetworkSettings());
          // Devices whose service belongs to a cluster are reported instead of suspended
          if (DeviceManager.getInstance().isServiceInCluster(service))
          {
            this.suspendErrors.add(d.getAddress().getHostAddress());
            continue;
          }
        }
        try
        {
          d.stopApplication();
        } catch (NoPermissionException ex) {
          this.suspendErrors.add(d.getAddress().getHostAddress());
        }
        catch (LicenceException2 ex)
        {
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Licence", -1, 0, null, UiConstants.okOptions, UiConstants.okOptions[0]);

          // A LicenceException2 shows the licence message and then calls exitAndSave to close the
          // application.
          PolarPlusManagerApplication.getInstance().exitAndSave();
        } catch (com.cytaria.polarplusmanager.LicenceException ex) {
          this.resumeErrors.add(d.getAddress().getHostAddress());
        }

      }

      // When both lists are non-empty, the permission dialog is shown before the second one.
      if (this.suspendErrors.size() != 0) showSuspendErrors();
      if (this.resumeErrors.size() != 0) showResumeErrors();

      DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
    }
  }

  private void showSuspendErrors()
  {
    String message = "Error: You don't have permission to suspend these devices: ";

    // Joins the addresses three per line: for A, B, C, D it appends "\nA, B, C, \nD", with the
    // comma placed before the newline that starts each new line.
    for (int i = 0; i < this.suspendErrors.size(); i++)
    {
      if (i != 0) message = message + ", ";
      if (i % 3 == 0) message = message + "\n";
      message = message + (String)this.suspendErrors.get(i);
    }

    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), message, "Suspend ALL", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
  }

  private void showResumeErrors() {
    String message = "Error resuming these devices: ";

    // Uses the same three-per-line layout as showSuspendErrors for the addresses collected from
    // LicenceException failures.
    for (int i = 0; i < this.resumeErrors.size(); i++)
    {
      if (i != 0) message = message + ", ";
      if (i % 3 == 0) message = message + "\n";
      message = message + (String)this.resumeErrors.get(i);
    }

    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), message, "Suspend ALL", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
  }
}
