/*
 * Deletes every multiplexed service of the current device after two guards. First, if the device
 * has network settings that resolve to a service inside an active cluster, it shows an error and
 * stops. Second, it asks for confirmation with Cancel as the default button. Only an OK answer
 * passes the event on to the superclass's actionPerformed.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class DeleteAllMultiplexedServicesAction extends WaitCursorAction {
  /**
   * Class constructor.
   */
  public DeleteAllMultiplexedServicesAction() {
    super("Delete ALL Multiplexed Services");
    actionId = 37;
  }

  /**
   * Method called when the user executes the action.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // A device without network settings skips the cluster check entirely and goes straight to the
    // confirmation.
    if (DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null) {
      RoutingTable addressBook = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance()
              .getCurrentDevice().getNetworkSettings());

      /* Check if the service is contained to a cluster that is ACTIVE. */
      if (DeviceManager.getInstance().isServiceInCluster(addressBook)) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "This device is into a Group that belongs to a Active Cluster.\n" +
                "Please, stop the cluster before.",
            "Delete ALL Services", JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

        return;
      }
    }

    // The default button is okCancelOptions[1], so pressing Enter without choosing does not delete
    // anything.
    int ret = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
        "Do you really want to delete ALL the services?",
        "Delete ALL Services", JOptionPane.DEFAULT_OPTION,
        JOptionPane.WARNING_MESSAGE, null, UiConstants.okCancelOptions, UiConstants.okCancelOptions[1]);

    // Closing the dialog returns CLOSED_OPTION (-1), which is also not OK_OPTION and so cancels as
    // well.
    if (ret != JOptionPane.OK_OPTION) {
      // the user does not want to delete the services
      return;
    }

    // Reached only after both guards pass.
    super.actionPerformed(e);
  }
}
