/*
 * Base for actions that start the current FirmwareDevice's driver; subclasses supply only the
 * label and icon. The action refuses when no device is configured or when the device's group is in
 * an active cluster. Otherwise it starts the driver unless the device is already in status 1 or 2,
 * and logs and reports any failure.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.FirmwareDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public abstract class StartEncryptionAction extends BaseManagerAction {

	public StartEncryptionAction( String actionName, Icon icon) {
		super( actionName, icon );
	}
	
	public void actionPerformed(ActionEvent event) {
		FirmwareDevice configuredDevice = (FirmwareDevice)DeviceManager.getInstance().getCurrentDevice();
		if (configuredDevice == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
										 "There isn't any device configured !!",
										 "Start",
										 JOptionPane.DEFAULT_OPTION,
										 JOptionPane.ERROR_MESSAGE,
										 null,
										 UiConstants.okOptions,
										 UiConstants.okOptions[0]);
			return;
		}
		
    	if (configuredDevice.getNetworkSettings() != null) {
	    	RoutingTable routingEntry = DeviceManager.getInstance().findServiceByKey(configuredDevice.getNetworkSettings());
	    	if (DeviceManager.getInstance().isServiceInCluster(routingEntry)) {
	    		JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							    			 "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.",
							    			 "Start",
							    			 JOptionPane.DEFAULT_OPTION,
							    			 JOptionPane.ERROR_MESSAGE,
							    			 null,
							    			 UiConstants.okOptions,
							    			 UiConstants.okOptions[0]);
	    		return;
	    	}
    	}
		
		String message = "Encryption";
		// Device type 9 only switches the wording in logs and messages to Decryption.
		if (configuredDevice.getDeviceType() == 9) {
			message = "Decryption";
		}
		
		try {
			FirmwareDevice currentDevice = (FirmwareDevice)DeviceManager.getInstance().getCurrentDevice();
			// only start when the device is not already in status 1 or 2
			if ((currentDevice.getStatus() != 1) &&
				(currentDevice.getStatus() != 2)) {
				currentDevice.getDriver().start();
			}
			// The start message is logged even when the start was skipped because the device was
			// already in status 1 or 2.
			LOGGER.info(message + " Started.");			
		} catch (NetException ne) {
			// NetException and other exceptions are handled alike: logged with toString and shown
			// to the user with getMessage.
			LOGGER.error( "Error starting the " + message + ": " + ne.toString());
			JOptionPane.showOptionDialog( DeviceManager.getInstance().getMainWindow(),  
					"Error starting the " + message + ": " + ne.getMessage(),
					"Start " + message,
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, 
					null,
					UiConstants.okOptions, 
					UiConstants.okOptions[0]);
		} catch (Exception e) {
			LOGGER.error( "Error starting the " + message + ": " + e.toString());
			JOptionPane.showOptionDialog( DeviceManager.getInstance().getMainWindow(),  
										  "Error starting the " + message + ": " + e.getMessage(),
										  "Start " + message,
										  JOptionPane.DEFAULT_OPTION,
										  JOptionPane.ERROR_MESSAGE, 
										  null,
										  UiConstants.okOptions, 
										  UiConstants.okOptions[0]);
			
		}
	}
}
