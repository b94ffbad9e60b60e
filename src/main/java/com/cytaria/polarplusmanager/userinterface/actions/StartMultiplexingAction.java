/*
 * Starts the services selected in the streaming panel on the current IpmuxDevice. It first checks
 * that a device is connected, that the device is not part of an active cluster and that there is a
 * selection. Selected rows are reduced to a list of distinct VegaMuxService objects, and the
 * simulcrypt configuration is refreshed when the device has it enabled. Each service must then
 * pass status, edit-commit, label, bit-rate and PAT checks before execute from StartServiceAction
 * is called. After each service the licence is read and validated. The multi-row selection is
 * restored at the end.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The Class StartMultiplexingAction.
 */
public final class StartMultiplexingAction extends StartServiceAction {

	/**
	 * Instantiates a new StartMultiplexingAction.
	 */
	public StartMultiplexingAction() {
		super("Start Multiplexing");
		actionId = 146;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Stays null if the action ends before the selection is read, which skips the restore in
		// finally.
		int[] backup_selectedIndices = null;
		try {

			DeviceManager man = DeviceManager.getInstance();
			// If the current device is not a IpmuxDevice, this cast throws and the outer
			// catch reports it.
			IpmuxDevice device = (IpmuxDevice) man.getCurrentDevice();

			// A null current device passes the cast and is caught here.
			if (device == null) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"There isn't any device connected !!", "Start Multiplexing", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);

				return;
			}

			// The cluster check runs only when the device has network settings; without them this
			// step is skipped.
			if (device.getNetworkSettings() != null) {
				DeviceManager man_inctance = DeviceManager.getInstance();
				RoutingTable routingTable = man_inctance.findServiceByKey(device.getNetworkSettings());
				if (DeviceManager.getInstance().isServiceInCluster(routingTable)) {

					JOptionPane
							.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"This device is into a Group that belongs to an Active Cluster.\nPlease, stop the cluster before.",
									"Start Multiplexing", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
									UiConstants.okOptions,
									UiConstants.okOptions[0]);
					return;
				}
			}

			LinkedList items = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
			backup_selectedIndices = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedRows();

			// Only a null list is rejected; an empty list passes and the loop below starts
			// nothing.
			if (items == null) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "You must select a Service", "Selection Error",
						JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}

			// contains keeps each service once, so two selected ConfigNode rows of the same
			// service, or a service row selected with one of its nodes, start it only once.
			Vector vegaServices = new Vector(0);
			for (int i = 0; i < items.size(); i++) {
				RowItem treeSerie = (RowItem) items.get(i);
				if (treeSerie instanceof ConfigNode) {
					ConfigNode seriePegaso = (ConfigNode) treeSerie;
					VegaMuxService vegaService = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList
							.findService(seriePegaso);
					if (!vegaServices.contains(vegaService)) {
						vegaServices.add(vegaService);
					}
				} else {
					// A selected item that is not a ConfigNode must itself be a
					// VegaMuxService. Otherwise the cast aborts the whole action.
					if (!vegaServices.contains(treeSerie)) {
						vegaServices.add((VegaMuxService) treeSerie);
					}
				}
			}

			// The configuration sent is every streaming-list item with a non-zero status plus the
			// services being started, taken before any of them is executed.
			if (device.isSimulcryptEnabled()) {
				Vector vectorTemp = DeviceManager.getInstance().getStreamingListView().getItems();
				Vector vector = new Vector(0);
				for (Object item : vectorTemp) {
					RowItem treeItem = (RowItem) item;
					if (treeItem.getStatus() != 0 || vegaServices.contains(treeItem)) {
						vector.add(treeItem);
					}
				}
				device.setSimulcryptConfiguration(vector);
			}

			boolean started = false;
			for (Object item : vegaServices) {
				VegaMuxService vegaService = (VegaMuxService) item;
				String firmwareVersion = device.getNameFormat().getVersion();
				// The firmware version is fetched again for every service, and the result picks
				// the rules below.
				int comparison = ByteUtils.compareVersions(firmwareVersion, "v2.5.3");

				// A negative result, meaning firmware ordered before v2.5.3, applies status rules.
				// Statuses 2, 3 and 5 are skipped as already running, 0 and 1 commit edits first,
				// and any other status goes on without committing.
				if (comparison < 0) {

					if (vegaService.getStatus() == 2 || vegaService.getStatus() == 3 || vegaService.getStatus() == 5) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"The service " + vegaService.getDescription() + " is already running.", "Start Multiplexing",
								JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
								UiConstants.okOptions,
								UiConstants.okOptions[0]);
						continue;
					} else if (vegaService.getStatus() == 1 || vegaService.getStatus() == 0) {
						// commitEdits acts on the whole service list, so it runs once for each
						// service that reaches it. If it fails, only the current service is
						// skipped.
						if (!DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.commitEdits()) {
							JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
									"Error settings the new values of the service " + vegaService.getDescription(), "Start Multiplexing",
									JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
									UiConstants.okOptions,
									UiConstants.okOptions[0]);
							continue;
						}
					}
				} else {

					// From v2.5.3 on, edits are committed for every service whatever its status.
					if (!DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.commitEdits()) {
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
								"Error settings the new values of the service " + vegaService.getDescription(), "Start Multiplexing",
								JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
								UiConstants.okOptions,
								UiConstants.okOptions[0]);
						continue;
					}
				}

				// A non-null label is treated as an error text: it is shown to the user and the
				// service is skipped.
				String labelError = vegaService.getLabel();
				if (labelError != null) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), labelError, "Start Service",
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);
					continue;
				}

				EntryList holder = vegaService.getTableHolder();
				// The table holder's owner is expected to be a ServiceTableCache. A bit rate of -1 is
				// reported as not configured.
				ServiceTableCache mux = (ServiceTableCache) holder.getOwner();
				if (mux.getBitRate() == -1) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"The output " + vegaService.getDescription() + " hasn't configured the bit rate", "Start Multiplexing",
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);
					continue;
				}

				// A PAT version of 0 is reported as an output with no program, and the service is
				// skipped.
				if (mux.getPatVersion() == 0) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"The output " + vegaService.getDescription() + " hasn't any program", "Start Multiplexing", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
							UiConstants.okOptions[0]);
					continue;
				}

				// A LicenceException is reported, but the licence check below still runs for this
				// service.
				try {
					execute(vegaService);
					started = true;
				} catch (LicenceException l) {
					DeviceManager.getInstance().getMainWindow().setStatus("Error starting multiplexed services");
					LOGGER.error("Error starting multiplexed services");
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), l.getMessage(), "Start Multiplexing",
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);
				}

				// The licence is read again after every service that reached the start attempt,
				// whether execute succeeded or not.
				byte[] licence = null;
				try {
					licence = LicenceManager.getInstance().readLicence();
				} catch (Exception e) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Licence",
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);
					// A read failure shows the message and calls exitAndSave; licence stays null,
					// so validation below is skipped.
					PolarPlusManagerApplication.getInstance().exitAndSave();
				}

				try {
					if (licence != null) {
						LicenceManager.getInstance().validateLicence(licence);
					}
				} catch (Exception e) {

					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Licence",
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);
					// A validation failure also shows the message and calls exitAndSave.
					PolarPlusManagerApplication.getInstance().exitAndSave();
				}

			}

			// Set only when at least one service was started.
			if (started) {
				DeviceManager.getInstance().getMainWindow().setStatus("Streaming Service(s) Started");
				LOGGER.info("Streaming Service(s) Started");
			}

		} catch (Exception e) {
			// This also catches the IpmuxDevice cast failure, failed casts of selected rows and
			// errors from the panel or the simulcrypt update.
			DeviceManager.getInstance().getMainWindow().setStatus("Error starting VegaMUX.");
			LOGGER.error("Error starting VegaMUX : " + e.toString(), e);
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "Error Starting Services",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
		} finally {
			// Restore the previous multiple selection
			if (backup_selectedIndices != null && backup_selectedIndices.length > 1)
				DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.selectRows(backup_selectedIndices);
		}
	}
}
