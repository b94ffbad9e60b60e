/*
 * Deletes the rows a user selected in the streaming panel's service list from the current device.
 * Before changing anything, it checks that the device is present and reachable, that it is not in
 * an active cluster, that a selection exists and that the user confirms. It then deletes selected
 * VegaMuxService rows, then selected ConfigNode rows through their owning mux service. If
 * simulcrypt is enabled, it pushes the remaining streaming-list items to the device, and finally
 * clears the selection. A LicenceException on one row is shown in a dialog and the loop moves on
 * to the next row.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Removes given number of services from multiplexed list selected from UI. Services are then removed from selected device and its corresponding List.
 * 
 */
public final class DeleteMultiplexedServicesAction extends DeleteServiceAction {

	/**
	 * Registers the menu label and action id 45, which identify this action to the base action
	 * class.
	 */
	public DeleteMultiplexedServicesAction() {
		super("Delete Multiplexed Service(s)");
		this.actionId = 45;
	}
	
	/**
	 * A node in status 0 is only removed from the output and not from the device. Any other
	 * status removes the program on the device. In both cases the entry leaves the view. A LicenceException propagates to the caller, which reports it for each
	 * node.
	 */
	private static void removeService(IpmuxDevice currentDevice, VegaMuxService muxService, ConfigNode configuredInput) throws LicenceException {
		if (configuredInput.getStatus() == 0) {
			muxService.removeService(configuredInput.getRecord().getServiceId());
		} else {
			currentDevice.removeProgram(muxService, configuredInput.getRecord());
		}
		// The row refresh runs after either branch but is skipped when a LicenceException is
		// thrown, so a failed removal leaves the row as it was.
		DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.refreshRow(muxService, configuredInput);
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// A null device passes the cast and is caught below, but a current device of any other
		// type throws ClassCastException here.
		IpmuxDevice currentDevice = (IpmuxDevice) DeviceManager.getInstance().getCurrentDevice();
		if (currentDevice == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
										 "There isn't any device configured !!",
										 "Removing Services",
										 JOptionPane.DEFAULT_OPTION,
										 JOptionPane.ERROR_MESSAGE,
										 null,
										 UiConstants.okOptions,
										 UiConstants.okOptions[0]);
			return;
		} else {
			// Status -1 marks a device that cannot be reached, so no removal is attempted on it.
			if (currentDevice.getStatus() == -1) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
										     "Can't remove a service configured in an unreacheable device.",
										     "Error",
										     JOptionPane.DEFAULT_OPTION,
										     JOptionPane.ERROR_MESSAGE,
										     null,
										     UiConstants.okOptions,
										     UiConstants.okOptions[0]);
				return;
			}
		}
		
    	// The cluster check is done only when the device has network settings, because the routing
    	// entry is looked up by them.
    	if (currentDevice.getNetworkSettings() != null) {
	    	RoutingTable routingEntry = DeviceManager.getInstance().findServiceByKey(currentDevice.getNetworkSettings());
	    	if (DeviceManager.getInstance().isServiceInCluster(routingEntry)) {
	    		JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							    			 "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
							    			 "Remove Services",
							    			 JOptionPane.DEFAULT_OPTION,
							    			 JOptionPane.ERROR_MESSAGE,
							    			 null,
							    			 UiConstants.okOptions,
							    			 UiConstants.okOptions[0]);
	    		return;
	    	}
    	}
		
		LinkedList<RowItem> services;
		services = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
		// Only a null selection stops here; an empty list still reaches the confirmation, and both
		// loops then do nothing.
		if (services == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
										 "You must select a Service",
										 "Selection Error",
										 JOptionPane.DEFAULT_OPTION,
										 JOptionPane.WARNING_MESSAGE,
										 null,
										 UiConstants.okOptions,
										 UiConstants.okOptions[0]);
			return;
		}	
		
		int ret = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
											   "Do you want to remove the selection?",
											   "Delete Selection",
											   JOptionPane.DEFAULT_OPTION,
											   JOptionPane.WARNING_MESSAGE, 
											   null,
											   UiConstants.yesNoOptions, 
											   UiConstants.yesNoOptions[0]);
		// ret is the index of the chosen option, so 0 is the first entry of yesNoOptions; closing
		// the dialog returns -1 and also aborts.
		if (ret != 0) {
			return;
		}
		
		for (int i=0; i<services.size(); i++) {
			RowItem item = services.get(i);
			if(item instanceof VegaMuxService) {	
				try {
					// Whole mux services go through the two-argument overload, not the
					// three-argument node removal above.
					removeService( currentDevice, item);
				} catch (LicenceException le) {
					JOptionPane.showOptionDialog( 
							DeviceManager.getInstance().getMainWindow(),  
							le.getMessage(),
							"Error Removing Services",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, 
							null,
							UiConstants.okOptions, 
							UiConstants.okOptions[0]);						
				}
			}
		}		
		
		boolean showErrorMessage = false;
		
		// now the configuration nodes.
		for (int i=0; i<services.size(); i++) {
			RowItem item = services.get(i);
			
			if(item instanceof ConfigNode ) {					
				ConfigNode configuredInput = (ConfigNode) item;
				// Each node is resolved to the mux service that holds it; a node with no such
				// service is skipped without a message.
				VegaMuxService muxService = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.findService(configuredInput);				
				if (muxService == null) {
					continue;
				}
				String version = currentDevice.getNameFormat().getVersionString();
				// firmware older than v2.5.3 cannot remove programs of outputs in status 2 or 3
				if (ByteUtils.compareVersions(version, "v2.5.3") < 0) {
					// Nodes skipped for old firmware are not reported one by one; the flag
					// produces a single message after the loop.
					if ((muxService.getStatus() == 2) || muxService.getStatus() == 3) {
						showErrorMessage = true;
						continue;
					}
				}

				try {
					removeService( currentDevice, muxService, configuredInput);
				} catch (LicenceException le) {
					JOptionPane.showOptionDialog( 
							DeviceManager.getInstance().getMainWindow(),  
							le.getMessage(),
							"Error Removing Services",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, 
							null,
							UiConstants.okOptions, 
							UiConstants.okOptions[0]);						
				}
			}			
		}		
		
		// One combined message is shown however many nodes were skipped.
		if (showErrorMessage) {
			JOptionPane.showOptionDialog( 
					DeviceManager.getInstance().getMainWindow(),  
					"It cannot remove a program configured in a running output",
					"Error",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, 
					null,
					UiConstants.okOptions, 
					UiConstants.okOptions[0]);			
		}
		
		// Re-sends the provider records now left in the streaming list view, and stops simulcrypt
		// when none remain; a failure is reported, but the selection is still cleared afterwards.
		if (currentDevice.isSimulcryptEnabled()) {
			Vector providerRecords = DeviceManager.getInstance().getStreamingListView().getItems();
			
			try {
				currentDevice.setSimulcryptConfiguration(providerRecords);
				if (providerRecords.size() == 0) {
					currentDevice.stopSimulcrypt();
				}
			} catch (Exception e) {
				JOptionPane.showOptionDialog( 
						DeviceManager.getInstance().getMainWindow(),  
						"The simulcrypt configuration could not be updated on the device.\n" + e.getMessage(),
						"Error",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, 
						null,
						UiConstants.okOptions, 
						UiConstants.okOptions[0]);
			}
		}		
		
		// clears the selection
		DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.clearSelection();		
	}	
}
