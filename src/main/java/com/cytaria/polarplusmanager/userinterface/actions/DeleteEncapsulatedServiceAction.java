/*
 * Deletes the selected encapsulated outputs and programs of the current device after a series of
 * guard checks and a confirmation. Each guard shows a dialog and returns before anything changes:
 * no device, an unreachable device, a device in an active cluster, or no selection. Selected
 * outputs go through the inherited removeService. Any other selected row is treated as a program
 * and removed from the first output in the streaming list, and that output is itself removed once
 * it has no programs left. Devices with simulcast then have their simulcast list rebuilt.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class DeleteEncapsulatedServiceAction extends DeleteServiceAction
{
  public DeleteEncapsulatedServiceAction()
  {
    super("Delete Encapsulated Service(s)");
    this.actionId = 44;
  }

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    // Casting a null device is legal in Java, so the null check below still catches a missing
    // device.
    OrionEncapsulatorDevice d = (OrionEncapsulatorDevice)DeviceManager.getInstance().getCurrentDevice();
    if (d == null) {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!", "Removing Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

      return;
    }if (d.getStatus() == -1)
    {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Can't remove a service configured in an unreacheable device.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

      return;
    }if (d.getNetworkSettings() != null) {
      RoutingTable service = null;
      service = DeviceManager.getInstance().findServiceByKey(d.getNetworkSettings());
      if (DeviceManager.getInstance().isServiceInCluster(service)) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Remove Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

        return;
      }
    }

    LinkedList services = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
    // Only a null selection is rejected here; an empty list passes, and the loop below then does
    // nothing.
    if (services == null)
    {
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "You must select a Service", "Selection Error", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

      return;
    }
    int option = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you want to remove the selection?", "Delete Selection", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.yesNoOptions, UiConstants.yesNoOptions[0]);

    // Only the first of yesNoOptions goes on; any other index, or -1 when the dialog is closed,
    // cancels the whole deletion.
    if (option != 0) {
      return;
    }
    for (int i = 0; i < services.size(); i++) {
      RowItem service = (RowItem)services.get(i);
      // Rows are dispatched by type: an EncapsulatedOutput is removed whole, and anything else is
      // a program that is later cast to ConfigNode for its DAO.
      if ((service instanceof EncapsulatedOutput))
      {
        try {
          removeService(d, service);
        }
        catch (LicenceException e) {
          // -1 and 0 are the values of DEFAULT_OPTION and ERROR_MESSAGE; a licence failure on one
          // output is reported, and the loop goes on with the next row.
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Error Removing Services", -1, 0, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }

      }
      else
      {
        // A selected program is removed from the first configured output
        EncapsulatedOutput encapstream = null;
        if (DeviceManager.getInstance().getStreamingListView().getCount() > 0) {
          encapstream = (EncapsulatedOutput)DeviceManager.getInstance().getStreamingListView().getItems().get(0);
        }
        if (encapstream != null) {
          // States 2 and 3 are the ones the message calls running; a program in such an output is
          // left in place, and the loop continues.
          if (encapstream.getState() == 2 || encapstream.getState() == 3)
          {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "It cannot remove a program configured in a running output", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);


          }
          else
          {
            try
            {
              encapstream.removeService(((ConfigNode)service).getDao());
              DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(encapstream);
            } catch (Exception e) {
              // A failure is logged at debug level and shown, but the empty-output check below
              // still runs.
              LOGGER.debug("General error removing the encapsulated program.", e);

              JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "General error removing the encapsulated program.", "Error Removing Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            }

            // An output left without programs is removed as well
            if (encapstream.listServices().size() == 0)
            {
              try
              {
                removeService(d, encapstream);
              } catch (LicenceException e) {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Error Removing Services", -1, 0, null, UiConstants.okOptions, UiConstants.okOptions[0]);
              }
            }
          }
        }
      }
    }

    // Rows in state 0 are dropped from the streaming list's items before the rest are handed to
    // the device as its simulcast services; if none remain, the device configuration is applied at
    // once.
    if (d.hasSimulcast()) {
      Vector serviceList = DeviceManager.getInstance().getStreamingListView().getItems();
      // Iterator.remove lets rows be dropped while the Vector is walked, without a
      // ConcurrentModificationException.
      Iterator i = serviceList.iterator();
      while (i.hasNext()) {
        RowItem com = (RowItem)i.next();
        if (com.getState() == 0)
          i.remove();
      }
      try
      {
        d.setSimulcastServices(serviceList);
        if (serviceList.size() == 0)
          d.applyConfiguration();
      }
      catch (Exception e)
      {
        LOGGER.debug("General error updating the simulcast services.", e);

        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "General error updating the simulcast services.", "Error Removing Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
      }
    }
    // The selection is cleared on every path that reaches the deletion loop, including when some
    // removals failed.
    DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.clearSelection();
  }
}
