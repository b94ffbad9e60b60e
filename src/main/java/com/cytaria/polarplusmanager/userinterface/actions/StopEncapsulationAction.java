/*
 * Stops each running encapsulation stream listed for the current device. It refuses when no device
 * is configured, when the device belongs to an active cluster, or when the streaming list is
 * empty. Each row not in state 0 or 1 goes through the inherited stopStreamingService; rows
 * already in those states are skipped.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class StopEncapsulationAction extends StopServiceAction
{
  public StopEncapsulationAction()
  {
    super("Stop Encapsulation");
    this.actionId = 152;
  }

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    try
    {
      AbstractDevice d = DeviceManager.getInstance().getCurrentDevice();
      if (d == null) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!", "Stop Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

        return;
      }if (d.getNetworkSettings() != null) {
        // The device's network settings are the key to the routing entry whose cluster membership
        // blocks the stop.
        RoutingTable service = DeviceManager.getInstance().findServiceByKey(d.getNetworkSettings());
        if (DeviceManager.getInstance().isServiceInCluster(service)) {
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Stop Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

          return;
        }
      }

      Vector encapstreams = DeviceManager.getInstance().getStreamingListView().getItems();
      if (encapstreams.size() == 0) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any service configured.\n Please, create one.", "Selection Error", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

        return;
      }

      // All rows in the list are walked, not only the selection; an exception from any stop leaves
      // the rest of the list unprocessed and jumps to the catch below.
      for (int i = 0; i < encapstreams.size(); i++) {
        RowItem item = (RowItem)encapstreams.get(i);
        if ((item.getState() != 1) && (item.getState() != 0))
        {
          stopStreamingService(item);
        }
      }
      // The success status is shown only after the whole list has been walked without an
      // exception.
      String cues = "Encapsulation stopped.";
      DeviceManager.getInstance().getMainWindow().showStatus(cues);

      LOGGER.info(cues);

      return;
    } catch (Exception e) {
      DeviceManager.getInstance().getMainWindow().showStatus("Error stopping Encapsulation Services.");

      LOGGER.error("Error stopping Encapsulation Services : " + e.toString());
      // The exception's own message becomes the dialog text, while the status bar and the log get
      // a fixed prefix.
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Error Stopping Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
    }
  }
}
