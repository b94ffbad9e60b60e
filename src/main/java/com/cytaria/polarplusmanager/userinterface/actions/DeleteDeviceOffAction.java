/*
 * Removes the device currently selected in the main window through the DeviceManager singleton, or
 * shows a warning and does nothing when no device is selected.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public final class DeleteDeviceOffAction extends BaseManagerAction {

    public DeleteDeviceOffAction() {

        super("Delete Device OFF");
        // Stored in the actionId field inherited from BaseManagerAction, after the base
        // constructor has set the label.
        actionId = 188;
    }

    /**
     * Removes the selected device.
     */
    @Override
	public final void actionPerformed(ActionEvent evt) {
    	
    	AbstractDevice receiver;
    	
    	// Get the selected receiver.
        receiver = DeviceManager.getInstance().getMainWindow().getSelectedDevice();
        
        // If no receiver is selected then show an error and return.
        if (receiver == null) {
            // The dialog offers a single OK option, so its return value is not needed and the
            // method exits once the dialog closes.
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
                    "Please, select a device.",
                    "Uploading Firmware", 
                    JOptionPane.DEFAULT_OPTION, 
                    JOptionPane.WARNING_MESSAGE, 
                    null, 
                    UiConstants.okOptions, 
                    UiConstants.okOptions[0]);
            // Returning here means removeDevice is only ever called with a non-null device.
            return;
        }
        
        // Remove the selected receiver.
        DeviceManager.getInstance().removeDevice(receiver);
        
    }
}
