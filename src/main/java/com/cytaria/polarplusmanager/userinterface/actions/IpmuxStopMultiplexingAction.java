/*
 * Handles the Stop Multiplexing command. It refuses to run when no device is current, or when the
 * device's network settings map to a service that sits in an active cluster. Otherwise it collects
 * the rows selected in the streaming panel's service list and maps each configuration node to the
 * service that owns it. It then stops each distinct service whose status is neither 0 nor 1
 * through the inherited stopStreamingService. Failures are reported in the status bar, the log and
 * a dialog, and a multi-row selection is restored at the end.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

public final class IpmuxStopMultiplexingAction extends StopServiceAction {
	
	public IpmuxStopMultiplexingAction() {
		super("Stop Multiplexing");
		actionId = 154;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Declared outside the try so the finally block can reselect rows; it stays null if an
		// error happens before the selection is read, and then the finally block does nothing.
		int[] indexes = null;
		
		try {
			
			if (DeviceManager.getInstance().getCurrentDevice() == null) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!", "Stop Multiplexing", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
			
			// Si hay configuracion de red (cluster):
			if (DeviceManager.getInstance().getCurrentDevice().getNetworkSettings() != null) {
				// Busca el servicio asociado
				RoutingTable networkService = DeviceManager.getInstance().findServiceByKey(DeviceManager.getInstance().getCurrentDevice().getNetworkSettings());
				// Si su group esta activo, no lo puede parar
				if (DeviceManager.getInstance().isServiceInCluster(networkService)) {
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Stop Multiplexing", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
					return;
				}
			}
			
			LinkedList selectedItems = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
			// The row indexes are read before any service is stopped, so the finally block
			// restores the selection as it was when the action started.
			indexes = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedRows();
			// Only null is rejected; an empty list passes through, stops nothing and still shows
			// the stopped message.
			if (selectedItems == null) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "You must select a Service", "Selection Error", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
			
			// Deduplicates by service, so each service is stopped once; for example, selecting
			// service S plus two of its nodes leaves the vector holding just S.
			Vector<RowItem> vector = new Vector(0);
			for (int idx = 0; idx < selectedItems.size(); idx++) {
				RowItem row = (RowItem) selectedItems.get(idx);
				if (row instanceof ConfigNode) {
					ConfigNode node = (ConfigNode) row;
					RowItem service = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.findService(node);
					if (!vector.contains(service)) {
						vector.add(service);
					}
				} else {
					if (!vector.contains(row)) {
						vector.add(row);
					}
				}
			}
			
			for (int idx = 0; idx < vector.size(); idx++) {
				RowItem service = vector.get(idx);
				// Si el servicio no estaba parado:
				if (service.getStatus() != 1
					&& service.getStatus() != 0) {
					// For example, a service with status 2 is stopped here.
					stopStreamingService(service);
				}
			}
			
			DeviceManager.getInstance().getMainWindow().showStatus("Streaming Service(s) stopped.");
			logger.info("Streaming Service(s) stopped.");
		} catch (Exception ex) {
			DeviceManager.getInstance().getMainWindow().showStatus("Error stopping VegaMUX.");
			logger.error("Error stopping VegaMUX : "+ex.toString());
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Error Stopping Services", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		} finally {
			// A single selected row is left alone; only selections of two or more rows are
			// reapplied.
			if (indexes != null && indexes.length > 1) {
				DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.selectRows(indexes);
			}
		}
		
	}
	
}
