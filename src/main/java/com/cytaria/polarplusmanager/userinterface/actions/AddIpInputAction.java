package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.IpPortDialog;
import zenraro.application.user.orionrcv.OrionReceiverService;
import zenraro.application.user.orionrcv.PeerEndpoint;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Adds an IP input to the current Orion receiver's service: an address and port the receiver
 * takes the stream from besides its DVB-S/S2 input, its bridge unit switching between the two
 * (OrionReceiverService.connect: automatic mode). The service is sent with it on the next Start.
 */
public final class AddIpInputAction extends BaseManagerAction
{
  public AddIpInputAction()
  {
    super("Add IP Input", ThemeManager.ADD_ICON);

    actionId = 6;
  }

  public final void actionPerformed(ActionEvent ae)
  {
    DeviceManager.getInstance(); AbstractDevice device = DeviceManager.getCurrentDevice();
    // With no current device, only the licence check runs and nothing is added.
    if (device == null)
    {
      DeviceManager.getInstance(); MainFrame2.checkLicence();
      return;
    }
    if (device.getNetworkSettings() != null)
    {
      DeviceManager.getInstance(); RoutingTable service = DeviceManager.findServiceByKey(device.getNetworkSettings());
      if (DeviceManager.getInstance().isServiceInCluster(service))
      {
        showError("This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.");
        return;
      }
    }
    // The receiver streams one service when it takes an IP input (link types 0 and 2), so the
    // input goes to the first listed one, which must exist and be stopped.
    Vector items = DeviceManager.getInstance().getStreamingListView().getItems();
    if (items.size() == 0)
    {
      showError("You must create an Orion Service before adding an IP input.");
      return;
    }
    try
    {
      OrionReceiverService orService = (OrionReceiverService) items.get(0);
      if ((orService.getStatus() == 2) || (orService.getStatus() == 3))
      {
        showError("You must stop the service before adding a new input.");
        return;
      }
      if ((orService.getLinkType() != 0) && (orService.getLinkType() != 2))
      {
        showError("This Orion Service can not take an IP input.");
        return;
      }
      IpPortDialog dialog = new IpPortDialog(DeviceManager.getInstance().getMainWindow(), "Add IP Input", false);
      dialog.showDialog();
      // Cancel leaves the service as it was.
      if (dialog.isConfirmed())
      {
        orService.connect(new PeerEndpoint(dialog.getAddress(), dialog.getPort()));
        DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.toggleItem(orService);
        DeviceManager.getInstance().getMainWindow().showStatus("NEW Orion IP Input added.");
        logger.info("New Orion IP Input added");
      }
      dialog.close();
    }
    catch (Exception e)
    {
      DeviceManager.getInstance().getMainWindow().showStatus("Error creating NEW IP Input");
      logger.error("General error creating new IP Input.", e);
      showError("General error creating new IP Input");
    }
  }

  private static void showError(String message)
  {
    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
        message, 
        "Add IP Input", 
        JOptionPane.DEFAULT_OPTION, 
        JOptionPane.ERROR_MESSAGE, 
        null, 
        UiConstants.okOptions, 
        UiConstants.okOptions[0]);
  }
}
