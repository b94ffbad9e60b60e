/*
 * Handles the Delete Multiplexed Service(s) command for a mux-modulator device. It refuses to run
 * without a device, when the device status is -1, or when the device's network settings map to a
 * service in an active cluster. After the user confirms, a first pass removes the selected whole
 * services through the inherited removeService. A second pass removes the selected configuration
 * nodes through removeMultiplexedService, skipping any node whose owning service has status 2 or
 * 3. Licence errors are shown per item without stopping the remaining items, and the list
 * selection is cleared at the end.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.MuxModulatorDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

public final class MuxModulatorDeleteMultiplexedServicesAction extends DeleteServiceAction {
	
	public MuxModulatorDeleteMultiplexedServicesAction() {
		super("Delete Multiplexed Service(s)");
		actionId = 194;
	}
	
	/**
	 * Elimina un servicio muxado
	 * @throws LicenceException
	 */
	private static void removeMultiplexedService(MuxModulatorDevice device, VegaMuxService service, ConfigNode node) throws LicenceException {
		// A node with status 0 is only removed from the output. Any other status removes the
		// program from the device. If removeProgram throws, the table entry is
		// kept.
		if (node.getStatus() == 0) {
			service.removeService(node.getRecord().getServiceId());
		} else {
			device.removeProgram(service, node.getRecord());
		}
		// The row is refreshed in both branches, so the list shows the node's new state whichever
		// removal path ran.
		DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.refreshRow(service, node);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Set by any node skipped because its service is running, so the warning is shown once
		// after the loop rather than once per node.
		boolean running = false;
		int option;
		// The cast comes before the null check; a null device casts without error, but a current
		// device of another type would throw ClassCastException here.
		MuxModulatorDevice device = (MuxModulatorDevice) DeviceManager.getInstance().getCurrentDevice();
		if (device == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!", "Removing Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		
		if (device.getStatus() == -1) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Can't remove a service configured in an unreacheable device.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		
		// Si hay configuracion de red (cluster):
		if (device.getNetworkSettings() != null) {
			// Busca el servicio asociado
			RoutingTable networkService = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			// Si su group esta activo, no lo puede borrar
			if (DeviceManager.getInstance().isServiceInCluster(networkService)) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Remove Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
		}
		
		LinkedList selectedItems = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
		if (selectedItems == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "You must select a Service", "Selection Error", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		
		// Confirmacion de borrado
		
		option = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you want to remove the selection?", "Delete Selection", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.yesNoOptions, UiConstants.yesNoOptions[0]);
		// Only the first of yesNoOptions (index 0) proceeds; closing the dialog returns
		// JOptionPane.CLOSED_OPTION (-1) and also cancels.
		if (option != 0) {
			return;
		}
		
		// Whole services are removed in this pass, before the node pass below, and a licence error
		// on one service still lets the others be tried.
		for (int idx = 0; idx < selectedItems.size(); idx++) {
			RowItem row = (RowItem) selectedItems.get(idx);
			if (row instanceof VegaMuxService) {
				try {
					removeService(device, row);
				} catch (LicenceException ex) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance()
							.getMainWindow(), ex.getMessage(),
							"Error Removing Services", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null,
							UiConstants.okOptions, UiConstants.okOptions[0]);
				}
			}
		}
		
		for (int idx = 0; idx < selectedItems.size(); idx++) {
			RowItem row = (RowItem) selectedItems.get(idx);
			if (row instanceof ConfigNode) {
				ConfigNode node = (ConfigNode) row;
				VegaMuxService service = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.findService(node);
				// A node whose owning service cannot be found is skipped without any message.
				if (service != null) {
					// Services with status 2 or 3 are treated as running outputs; the node is left
					// in place and only the flag is set.
					if ((service.getStatus() == 2) || (service.getStatus() == 3)) {
						running = true;
					} else {
						try {
							removeMultiplexedService(device, service, node);
						} catch (LicenceException ex) {
							JOptionPane.showOptionDialog(DeviceManager
									.getInstance().getMainWindow(), ex
									.getMessage(), "Error Removing Services",
									JOptionPane.DEFAULT_OPTION,
									JOptionPane.ERROR_MESSAGE, null,
									UiConstants.okOptions,
									UiConstants.okOptions[0]);
						}
					}
				}
			}
		}
		
		if (running) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "It cannot remove a program configured in a running output", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		
		// Runs after both passes whatever failed, so no stale selection of removed rows is left
		// behind.
		DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.clearSelection();
		
	}
	
}
