/*
 * Starts the services selected in the streaming panel of the current MUX-modulator device, then
 * reloads the service list. Guards come first: no device, an active cluster, or no selection each
 * end the action with a dialog. The selected rows are turned into a list of services without
 * duplicates, mapping ConfigNode rows to their service. Each service is skipped with a warning if
 * it is already running; otherwise it is validated, checked for a bit rate and a program on its
 * owning table cache, and started. After each start the licence is read and validated, and the
 * application exits and saves on failure. Whatever happens, the list is reloaded one second later
 * and a multi-row selection is restored.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.MuxModulatorDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class MuxModulatorStartMultiplexingAction extends StartServiceAction {
  /**
   * Class constructor.
   */
  public MuxModulatorStartMultiplexingAction() {
    super("Start Multiplexing");
    actionId = 197;
  }

  /**
   * Starts the selected multiplexed services and refreshes the service list.
   */
  @SuppressWarnings({"UnusedAssignment", "UnusedAssignment",
      "UnusedAssignment", "UnusedAssignment", "UnusedAssignment",
      "UnusedAssignment", "UnusedAssignment", "UnusedAssignment",
      "UnusedAssignment"})
  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // Declared outside the try so the finally block at the end can reselect the rows after the
    // list is reloaded.
    int[] backupSelectionRows = null;

    try {
      /* Get the current device */
      MuxModulatorDevice device = (MuxModulatorDevice) DeviceManager.getInstance().getCurrentDevice();

      if (device == null) {
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "There isn't any device configured !!",
            "Start Multiplexing", JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

        return;
      }

      if (device.getNetworkSettings() != null) {
        RoutingTable addressBook = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());

        /* Check if the service is contained to a cluster that is ACTIVE. */
        if (DeviceManager.getInstance().isServiceInCluster(addressBook)) {
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              "This device is into a Group that belongs to a Active Cluster.\n" +
                  "Please, stop the cluster before.",
              "Start Multiplexing", JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

          return;
        }
      }

      /* If no service is selected, return to the main window and show a
        message to the user */
      LinkedList selectedServices = DeviceManager.getInstance().getMainWindow().streamingPanel
          .serviceList.getSelectedItems();

      // The rows are captured before any service is started, because reloading the list afterwards
      // can change the selection.
      backupSelectionRows = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList
          .getSelectedRows();

      // Only a null list ends the action here, while an empty list passes and simply starts
      // nothing.
      if (selectedServices == null) {
        // no service selected, so just show error and get out of this method.
        JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
            "You must select a Service",
            "Selection Error", JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);

        return;
      }

      // Build the service list to run
      RowItem obj;
      // contains uses equals, so a service is queued once even when several of its rows are
      // selected.
      Vector servicesToRun = new Vector(0);
      VegaMuxService vms;

      // From the selected list, get the service for each item of application
      // list.
      for (int i = 0; i < selectedServices.size(); i++) {
        obj = (RowItem) selectedServices.get(i);

        // A ConfigNode row stands for a node inside a service, so it is replaced by the service
        // that owns it.
        if (obj instanceof ConfigNode) {
          ConfigNode node = (ConfigNode) obj;
          // Get the service of the selected row.
          vms = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList
              .findService(node);

          if (!servicesToRun.contains(vms)) {
            servicesToRun.add(vms);
          }
        } else {
          // Other row items are queued as they are and cast to VegaMuxService below, so a row of
          // another type throws into the outer catch and skips the remaining services.
          if (!servicesToRun.contains(obj)) {
            servicesToRun.add(obj);
          }
        }
      }

      // Run each service of the list.
      for (int i = 0; i < servicesToRun.size(); i++) {
        vms = (VegaMuxService) servicesToRun.get(i);

        // States 2, 3 and 5 are the ones this code treats as already running, and such a service
        // only triggers a warning.
        if ((vms.getState() == 2) ||
            (vms.getState() == 3) ||
            (vms.getState() == 5)) {
          // It is already running
          JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
              "The service " + vms.getDescription() +
                  " is already running.",
              "Start Multiplexing", JOptionPane.DEFAULT_OPTION,
              JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        } else {
          // Because of short-circuit evaluation, commitEdits is called only for states other than
          // 0 and 1. If it returns false, the service is reported and not started.
          if ((vms.getState() == 1) ||
              (vms.getState() == 0) ||
              (DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList
                  .commitEdits())) {
            // Validate the values of the service.
            String errorMsg = vms.validate(false);

            // validate returns null when the service is valid, and otherwise the returned text is
            // shown as the error.
            if (errorMsg != null) {
              JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                  errorMsg, "Start Service", JOptionPane.DEFAULT_OPTION,
                  JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
                  UiConstants.okOptions[0]);
            } else {
              EntryList es = vms.getTableHolder();

              // The bit rate and PAT version checked next belong to the table cache that owns the
              // service's table holder.
              ServiceTableCache mit = (ServiceTableCache) es.getOwner();

              // A bit rate of -1 or a PAT version of 0 skips this service with continue, so
              // neither execute nor the licence check runs for it.
              if (mit.getBitRate() == -1) {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                    "The output " + vms.getDescription() +
                        " hasn't configured the bit rate",
                    "Start Multiplexing", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
                    UiConstants.okOptions[0]);

                continue;
              } else if (mit.getPatVersion() == 0) {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                    "The output " + vms.getDescription() +
                        " hasn't any program",
                    "Start Multiplexing", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
                    UiConstants.okOptions[0]);

                continue;
              }

              try {
                // execute is inherited from StartServiceAction, and a LicenceException from it is
                // reported while the loop still goes on to the licence check.
                execute(vms);
              } catch (LicenceException e) {
                DeviceManager.getInstance().getMainWindow().setStatus("Error starting multiplexed services");
                LOGGER.error("Error starting multiplexed services");
                JOptionPane.showOptionDialog(
                    DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Start Multiplexing",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                    UiConstants.okOptions, UiConstants.okOptions[0]);
              }

              byte[] licenseInfo = null;

              try {
                // The licence is read again after each start attempt, and a read failure shows the
                // message and calls exitAndSave.
                licenseInfo = LicenceManager.getInstance().readLicence();
              } catch (Exception e) {
                JOptionPane.showOptionDialog(
                    DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Licence",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                    UiConstants.okOptions, UiConstants.okOptions[0]);

                PolarPlusManagerApplication.getInstance().exitAndSave();
              }

              try {
                // If reading failed, licenseInfo stays null and validation is skipped, since
                // exitAndSave has already been called.
                if (licenseInfo != null) {
                  LicenceManager.getInstance().validateLicence(licenseInfo);
                }
              } catch (Exception e) {
                JOptionPane.showOptionDialog(
                    DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Licence",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                    UiConstants.okOptions, UiConstants.okOptions[0]);

                PolarPlusManagerApplication.getInstance().exitAndSave();
              }
            }
          } else {
            // Validation and starting is not performed
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                "Error settings the new values of the service " +
                    vms.getDescription(),
                "Start Multiplexing", JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
                UiConstants.okOptions[0]);
          }
        }
      }

      // Set after the loop regardless of how many services were actually started or rejected.
      DeviceManager.getInstance().getMainWindow().setStatus("Streaming Service(s) Started");
      LOGGER.info("Streaming Service(s) Started");
    } catch (Exception e) {
      // Any unexpected exception, including the casts above, ends the loop early and is reported
      // here.
      DeviceManager.getInstance().getMainWindow().setStatus("Error starting MUX-Modulator.");
      LOGGER.error(
          "Error starting MUX-Modulator : " + e.toString(), e);
      JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
          e.getMessage(), "Error Starting Services", JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
    }

    try {
      // Waits one second before reloading the list; an interruption skips the reload and is
      // reported in the next catch.
      Thread.sleep(1000);
      DeviceManager.getInstance().loadServiceList();
    } catch (LicenceException e) {
      DeviceManager.getInstance().getMainWindow().setStatus("Error refreshing multiplexed services");
      LOGGER.error("Error refreshing multiplexed services");
      JOptionPane.showOptionDialog(
          DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Start Multiplexing",
          JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
          UiConstants.okOptions, UiConstants.okOptions[0]);
    } catch (InterruptedException e) {
      DeviceManager.getInstance().getMainWindow()
          .setStatus("Error during sleep time before refreshing multiplexed services");
      LOGGER.error("Error during sleep time before refreshing multiplexed services");
      JOptionPane.showOptionDialog(
          DeviceManager.getInstance().getMainWindow(), "Error refreshing multiplexed services: [" + e.getMessage() +
              "]", "Start Multiplexing", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
          null, UiConstants.okOptions, UiConstants.okOptions[0]);
    } finally {
      // The saved rows are reapplied only when more than one row had been selected, so a
      // single-row selection is not restored here.
      if ((backupSelectionRows != null) && (backupSelectionRows.length > 1)) {
        DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList
            .selectRows(backupSelectionRows);
      }
    }
  }
}
