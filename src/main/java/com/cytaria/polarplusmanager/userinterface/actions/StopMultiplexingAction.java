/*
 * Stops the streaming services selected in the streaming panel of the main window. First it
 * refuses to run when there is no current device, or when the device's network settings lead to a
 * routing entry that isServiceInCluster reports as in a cluster. Then it collects the selected
 * rows, maps each ConfigNode to its VegaMuxService, and removes duplicates. Each collected service
 * whose status is neither 0 nor 1 goes to the inherited stopStreamingService. A failure is
 * reported in the status bar, the log and a dialog, and a selection of several rows is restored in
 * the finally block however the method exits.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;

import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class StopMultiplexingAction extends StopServiceAction {

    public StopMultiplexingAction() {

        super("Stop Multiplexing");
        actionId = 198;
    }

    /**
     * Stops the selected streaming service(s) of the current device.
     *
     * @param evt The event.
     */
    @Override
	public final void actionPerformed(ActionEvent evt) {

        LinkedList selectedItems;
        Vector serviceList;
        VegaMuxService service;
        RowItem item;
        ConfigNode node;
        int i;
        // Starts as null so the finally block can tell whether the selection was read before an
        // early return or an exception.
        int[] selectedIndices = null;

        try {
        	
        	DeviceManager deviceManager = DeviceManager.getInstance();
        	
            // 1.- check if there is any device
        	if (deviceManager.getCurrentDevice() == null) {
                
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
                        "There isn't any device configured !!",
                        "Stop Multiplexing",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE, 
                        null, 
                        UiConstants.okOptions, 
                        UiConstants.okOptions[0]);
                return;
            }    
        	// 2.- check Cluster state
        	if (deviceManager.getCurrentDevice().getNetworkSettings() != null) {
        		
        		// The routing entry is found using the device's network settings as the key, and
        		// the cluster check below is based on it.
        		RoutingTable foundService = deviceManager.findServiceByKey(deviceManager.getCurrentDevice().getNetworkSettings());
        		if (deviceManager.isServiceInCluster(foundService)) {

        			JOptionPane.showOptionDialog(deviceManager.getMainWindow(),
        					"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Stop Multiplexing",
        					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        			return;

        		}   			
        	}
         	// 3.-Normal operation
            // Get a list of the selected service(s).
            selectedItems = deviceManager.getMainWindow().streamingPanel.serviceList.getSelectedItems();
            // These indices are read before any service is stopped, and they are the rows the
            // finally block selects again.
            selectedIndices = deviceManager.getMainWindow().streamingPanel.serviceList.getSelectedRows();
            

            // Only a null list is rejected here. An empty list goes on to the loops, which do
            // nothing, and the success status message is still shown.
            if (selectedItems == null) {
                JOptionPane.showOptionDialog(deviceManager.getMainWindow(), 
                		"You must select a Service", 
                		"Selection Error", 
                		JOptionPane.DEFAULT_OPTION, 
                		JOptionPane.WARNING_MESSAGE, 
                		null, 
                		UiConstants.okOptions, 
                		UiConstants.okOptions[0]);
                return;
            }

            // Vector.contains compares with equals, so each service is added at most once.
            serviceList = new Vector(0);
            for (i = 0; i < selectedItems.size(); i++) {
                item = (RowItem) selectedItems.get(i);
                // A ConfigNode row is resolved to its service through findService. For example, if
                // two nodes of service S are selected along with S's own row, the list ends up
                // holding only S.
                if (item instanceof ConfigNode) {
                    node = (ConfigNode) item;
                    service = deviceManager.getMainWindow().streamingPanel.serviceList.findService(node); 
                    if (!serviceList.contains(service)) {
                        serviceList.add(service);
                    }
                } else {                // RowItem
                    if (!serviceList.contains(item)) {
                        serviceList.add(item);
                    }
                }
            }

            for (i = 0; i < serviceList.size(); i++) {
                item = (RowItem) serviceList.get(i);
                // Services with status 0 or 1 are skipped; only other status values lead to a stop
                // call.
                if ((item.getStatus() != 1) &&
                        (item.getStatus() != 0)) {
                    stopStreamingService(item);
                }
            }

            deviceManager.getMainWindow().setStatusMessage("Streaming Service(s) stopped.");
            logger.info("Streaming Service(s) stopped.");

        } catch (Exception ex) {
        	// An exception from any step, including one stopStreamingService call, ends the loop:
        	// services already stopped stay stopped, and the rest are not attempted.
        	DeviceManager.getInstance().getMainWindow().setStatusMessage("Error stopping COFDM Modulator.");
            logger.error("Error stopping COFDM Modulator : " + ex.toString());
            
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
                    ex.getMessage(), 
                    "Error Stopping Services", 
                    JOptionPane.DEFAULT_OPTION, 
                    JOptionPane.ERROR_MESSAGE, 
                    null, 
                    UiConstants.okOptions, 
                    UiConstants.okOptions[0]);
            // The finally block still runs after this return, so the selection is restored on the
            // error path too.
            return;
            
            
        } finally {
            // Restore the selection if more than one service was selected.
            if ((selectedIndices !=null) && (selectedIndices.length> 1))        
            	DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.selectRows(selectedIndices);
        }
    }
}
