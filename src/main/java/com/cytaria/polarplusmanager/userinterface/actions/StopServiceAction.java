/*
 * Stops the streaming services that are selected in the main window's service list for the current
 * device. actionPerformed refuses when there is no current device, or when the routing table found
 * from the device's network settings belongs to a cluster. Otherwise it passes each selected row
 * whose status is neither 0 nor 1 to stopStreamingService, which stops the service and removes its
 * row from the list. Any failure is logged and shown, and a selection of several rows is restored
 * at the end.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.RowItem;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * This class manages the event that occurs when an action to Stop a service menu is selected
 *
 */
public class StopServiceAction extends BaseManagerAction {

	/*
	 * Constructor with the action name
	 */
	public StopServiceAction(String str){
		super(str,UiConstants.stopIcon);
		this.actionId = 156;
	}
	
	public StopServiceAction(){
		this ("Stop Service");
	}
	
	/**
	 * Stop one streaming service selected by the user
	 * @param row - row item with the device and streaming info 
	 */
	protected static void stopStreamingService(RowItem row) throws LicenceException{
	    // The row is cast to BaseStream, so a row of any other type fails with a
	    // ClassCastException. That failure, like any other non-licence exception, is rethrown as a
	    // generic LicenceException, while a LicenceException passes through unchanged. The row is
	    // removed from the list only after stopService returns.
	    try{
	    	DeviceManager.getInstance();
			AbstractDevice d = DeviceManager.getCurrentDevice();
			d.stopService((BaseStream) row);
			
			DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.removeItem(row);
	    }catch(LicenceException e){
	    	throw e;
	    }catch(Exception e){
	    	throw new LicenceException("Error Stopping the Service.");
	    }
	}

	
	public void actionPerformed(ActionEvent e){
		int[] indexes = null;
		try{
			// Getting the selected rows 
			DeviceManager.getInstance();
			AbstractDevice device = DeviceManager.getCurrentDevice();
			if (device==null){
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!",
	    				"Stop Services",JOptionPane.DEFAULT_OPTION ,JOptionPane.ERROR_MESSAGE, 
						null,UiConstants.okOptions,UiConstants.okOptions[0]);
				return;
			}
			
			if (device.getNetworkSettings()!=null){
				DeviceManager.getInstance();
				// The cluster check is made only for devices that have network settings; devices
				// without them go straight to the selection.
				RoutingTable rt = DeviceManager.findServiceByKey(device.getNetworkSettings());
				if (DeviceManager.getInstance().isServiceInCluster(rt)){
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
							"This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
		    				"Stop Services",JOptionPane.DEFAULT_OPTION ,JOptionPane.ERROR_MESSAGE, 
							null,UiConstants.okOptions,UiConstants.okOptions[0]);
					return;
				}
			}
			
			LinkedList<RowItem> list = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedItems();
			// Saving the selected rows.
			indexes = DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedRows();
			if (list!=null){
				RowItem r;
				// The loop stops at the first row that throws, so the later selected rows are left
				// running.
				for (int i=0;i<list.size();i++){
					r = list.get(i);
					// Rows with status 0 or 1 are skipped and are not stopped.
					if ((r.getStatus()!=1)&&(r.getStatus()!=0)){
						StopServiceAction.stopStreamingService(r);
					}
				}
				
				// This success message also appears when every selected row was skipped. Only a
				// null list reaches the "must select" warning.
				DeviceManager.getInstance().getMainWindow().showStatus("Streaming Service(s) stopped.");
				logger.info("Streaming Service(s) stopped.");
			}else{
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "You must select a Service",
	    				"Selection Error",JOptionPane.DEFAULT_OPTION ,JOptionPane.WARNING_MESSAGE, 
						null,UiConstants.okOptions,UiConstants.okOptions[0]);
			}
		}catch(Exception ex){
			// Informing the user ...
			DeviceManager.getInstance().getMainWindow().showStatus("Error stopping Streaming Services.");
			logger.error("Error stopping Streaming Services : "+ex.toString());
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), 
					"Error Stopping Services", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE, 
					null,UiConstants.okOptions,UiConstants.okOptions[0]);
		}finally{
			// Setting the selection again 
			if (indexes!=null && indexes.length>1)
				DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.selectRows(indexes);
		}
	}
	
	
}
