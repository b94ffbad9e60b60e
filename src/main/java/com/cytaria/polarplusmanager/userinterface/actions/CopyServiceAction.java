/*
 * Copies each service row selected in the streaming panel into a new row of the streaming list.
 * actionPerformed first checks that a device exists, that the device is not in an active cluster
 * and that rows are selected. It then clones each row, lengthens the clone's label, resets its
 * index and status, reassigns addresses, ports or PIDs by device type, and adds the clone to the
 * list. Failures are gathered into one error dialog; otherwise a status message is shown.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.Address;
import zenraro.application.user.MultiInputService;
import zenraro.application.user.RowItem;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.StreamFormat;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class CopyServiceAction extends BaseManagerAction {
    
	
	public CopyServiceAction(final String text) {
		super(text, ThemeManager.copyIcon);
		this.actionId = 25;
	}
	
	
	public CopyServiceAction() {
		this("Copy Service");
	}
	
	
	
	public void actionPerformed(ActionEvent e) {
		final AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		if (device == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"There isn't any device configured !!", "Stopping Streaming Services", 
					JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		
		if (device.getNetworkSettings() != null) {
			RoutingTable dev = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if (DeviceManager.getInstance().isServiceInCluster (dev)) { // a device in an active cluster can't be changed
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Removing All Services", 
						JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
				return;
			}
		}
		// Both the items and the row indices are read before any copy is added, so the same rows
		// can be re-selected at the end.
		final LinkedList list = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
		final int[] selectedRows = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedRows();
		// Only null is rejected; an empty list skips the loop and still reports success.
		if (list == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"You must select a Service", "Selection Error", 
					JOptionPane.DEFAULT_OPTION , JOptionPane.WARNING_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		
		boolean hasErrors = false; // flag to show errors
		String error = "Error copying Streaming Services: ";
		for (int i = 0; i < list.size(); i++) {
			RowItem item = (RowItem) list.get(i);
			try {
				// Clones the item
				RowItem newItem = item.clone();
				String label = newItem.getDescription();	
				// Labels of 60 characters or more stay unchanged, so the copy shares the source's
				// description; a 10-character label becomes 15 characters.
				if (label.length() < 60) {
					label = label.concat(" Copy");
				}
				newItem.setLabel(label, newItem.getFormat());
				((BaseStream) newItem).setIndex(-1);
				newItem.setStatus(0, (byte) 2);
				
				byte deviceType = device.getDeviceType();
				switch (deviceType) {
				// Device type 5: the clone gets default transcode settings and the source's
				// primary destination, and its destination list is rebuilt from scratch.
				case 5:
					MultiInputService srcMultiCfg = (MultiInputService) item;
					MultiInputService clonedMultiItem = (MultiInputService) newItem;
					clonedMultiItem.setTranscodeSettings(StreamFormat.defaults());
					
					final String primdst = srcMultiCfg.getPrimaryDestination().getHost();
					final int primdstPort = srcMultiCfg.getPrimaryDestination().getPort();
					// keeps the primary destination of the source service
					clonedMultiItem.setPrimaryDestinationAddress(primdst, primdstPort);
					
					clonedMultiItem.clearDestinations();
					// Transport mode 0 or 1 gets a single destination on port 50000 at a newly
					// allocated address.
					if (clonedMultiItem.getTransportMode() == 0 || clonedMultiItem.getTransportMode() == 1) {
						String newAddress = DeviceManager.getInstance().getStreamingListView().allocateAddress(50000);
						clonedMultiItem.addDestination(new Address(newAddress, 50000, 50000));
					}
					else { // one new destination per source destination, on consecutive even ports
						// Example: a source with 3 destinations gets ports 50000, 50002 and 50004,
						// all at the one address allocated for port 50000; a source with none gets
						// no destinations.
						int nextPort = 50000;
						String newAddress = DeviceManager.getInstance().getStreamingListView().allocateAddress(50000);
						for (int j = 0; j < srcMultiCfg.getDestinationCount(); j++) {
							clonedMultiItem.addDestination(new Address(newAddress, nextPort, 50000));						
							nextPort += 2;
						}
					}
					break;
				
				// Types 6 and 21 keep the clone as cloned, apart from its label, index and status.
				case 6:
				case 21:
					break;
					
				default : // generic
					ServiceConfig srcCfg = (ServiceConfig) item;
					ServiceConfig clonedItem = (ServiceConfig) newItem;
					// The PMT PID moves to the next free id after the source's PID only when there
					// is no active secondary unit; otherwise the copy keeps the source's PID.
					if (device.getSecondaryUnit() == null || !device.getSecondaryUnit().isActive()) {
						clonedItem.setPmtPid(DeviceManager.getInstance().getStreamingListView().nextFreeId(srcCfg.getPmtPid()));
					}
					// Stream type 2 gets port 0 and every other type gets port 50000; the address
					// is then allocated for that port.
					if (srcCfg.getStreamType() == 2) {
						clonedItem.setPort(0);
					}
					else {
						clonedItem.setPort(50000);
					}
					clonedItem.setIpAddress(DeviceManager.getInstance().getStreamingListView().allocateAddress(clonedItem.getPort()));
					clonedItem.setControlPort(50000);
					break;
				}
				
				// Adds it to the list
				DeviceManager.getInstance().getStreamingListView().addItem(newItem);
				this.LOGGER.debug("Streaming Service copied");
				item = null;
			}
			catch (Exception e2) {
				// A failing item does not stop the loop; its description is appended to the
				// message and the remaining items are still copied.
				hasErrors = true;
				this.LOGGER.error("Error copying Streaming Service : " + e2.toString(), e2);
				error = error.concat(item.getDescription());
			}
		}
		
		if (hasErrors) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), error, "Error Copying Services", 
					JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
		else {
			DeviceManager.getInstance().getMainWindow().showStatus("Streaming Services were copied. ");
		}
		
		// A single selected row is not re-selected; only selections of two or more rows are
		// restored.
		if (selectedRows != null && selectedRows.length > 1) {
			DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.selectRows(selectedRows);
		}
	}
}
