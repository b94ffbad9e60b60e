/*
 * Handles a request to connect to a device by hand. It reads the licence counter, shows a dialog
 * built with that counter, and takes the device the dialog returns. If a device with the same
 * address and device type is already known, that known object gets the dialog's secondary unit and
 * enabled flag; otherwise the dialog's device is used and marked as new. connect drops any other
 * current connection, opens the adapter and may retry once after a reset, and the device is opened
 * only if DeviceManager then reports a current device.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ManualConnectionDialog;
import zenraro.application.user.NoPermissionException;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Class in charge of managing the Manual Connection Action for a given device
 * 
 *
 */
public final class ManualConnectionAction extends BaseManagerAction {
	
	public ManualConnectionAction(){
		super("Manual Connection");
		this.actionId=93;
	}
	
	public void actionPerformed(ActionEvent e){
		// Reading the licence counter
		int licenseCounter = -1;
		// If readCounter throws LicenceException2, the error is shown and exitAndSave is called,
		// and licenseCounter keeps its starting value of -1.
		try{
			licenseCounter = LicenceManager.getInstance().readCounter();
		}catch(LicenceException2 ex){
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), 
					"Licence", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE, 
					null,UiConstants.okOptions,UiConstants.okOptions[0]);
			// The application must exit now
			PolarPlusManagerApplication.getInstance().exitAndSave();
		}
			
		// Prompting the dialog to the user
		ManualConnectionDialog dlg = new ManualConnectionDialog(DeviceManager.getInstance().getMainWindow(),licenseCounter);
		dlg.setVisible(true);
		
		// Getting the result !!
		AbstractDevice auxDevice = dlg.getDevice();
		// A null result from the dialog means there is no device to handle, so the action does
		// nothing more.
		if (auxDevice!=null){
			AbstractDevice device = null;
			// Trying with the address and device type as key
			DeviceManager.getInstance();
			// The lookup key is the address together with the device type, so a known device that
			// matches only one of them is not reused.
			device = DeviceManager.findDevice(auxDevice.getAddress(),auxDevice.getDeviceType());	
			boolean isNew=false;
			// isNew is passed to openDevice to tell it the device came from the dialog and not
			// from the known devices.
			if (device == null){
				isNew = true;
				device = auxDevice;
			}else{
				// Updating the values of the known device
				device.setSecondaryUnit(auxDevice.getSecondaryUnit());
				device.setEnabled(auxDevice.isEnabled());
			}
			
			if (device!=null){
				DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
				connect(device);
				DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
				
				DeviceManager.getInstance();
				// connect can end with no current device, for example when both open attempts
				// fail, and then openDevice is skipped.
				if (DeviceManager.getCurrentDevice()!=null){
					try{
						DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
						DeviceManager.getInstance().openDevice(device,isNew);
					}catch(LicenceException2 ex){
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), 
								"Licence", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE, 
								null,UiConstants.okOptions,UiConstants.okOptions[0]);
						// The application must exit now
						PolarPlusManagerApplication.getInstance().exitAndSave();
					}catch(LicenceException ex){
						JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), 
								"Manual Connection", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE, 
								null,UiConstants.okOptions,UiConstants.okOptions[0]);
					}finally{
						DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
					}
				}
			}
		}
	}
	
	/**
	 * Do the connection here with the specified device 
	 *
	 */
	private static void connect(AbstractDevice device){
		DeviceManager manager = DeviceManager.getInstance();
		String errorMessage=null;
		try {
			// First of all we check if we have already connected
			AbstractDevice aux = DeviceManager.getCurrentDevice();
			if (aux!=null && aux.equals(device))
				return;
			
			// Any other current device is shut down first: killConnection when its status is -1 or
			// 2, closeOldAdapter for every other status.
			if (aux!=null && !aux.equals(device)){
				// Disconnect the old one
				if ((aux.getStatus()==-1)||(aux.getStatus()==2)){
					manager.killConnection();
				}else manager.closeOldAdapter();	
			}
			// Trying to open the adapter now ...
			errorMessage = manager.openAdapter(device);
		}catch(LicenceException2 e){
			JOptionPane.showOptionDialog(manager.getMainWindow(), e.getMessage(), 
					"Licence", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE, 
					null,UiConstants.okOptions,UiConstants.okOptions[0]);
			// The application must exit now
			PolarPlusManagerApplication.getInstance().exitAndSave();
		}catch (NoPermissionException e) {
			JOptionPane.showOptionDialog(manager.getMainWindow(), e.getMessage(), 
					"Connect", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE, 
					null,UiConstants.okOptions,UiConstants.okOptions[0]);
			manager.getMainWindow().showStatus("Don't have permissions for: "+device.getDisplayName());
		}
			
		try {
			// The retry runs only when there is no current device and openAdapter returned a
			// message. It resets the device, waits 15000 ms (15 s), sets the secondary unit to 0
			// and opens the adapter again. An error is shown only if that second attempt still
			// leaves no current device and returns a message.
			if (DeviceManager.getCurrentDevice()==null){
				if (errorMessage!=null){
					// Try to reset the device and wait before retrying
					try {
						// Exceptions from the reset or from the sleep are swallowed so that the
						// retry still goes ahead.
						DeviceManager.getInstance().resetDevice(device);
						Thread.sleep(15000);
					} catch (Exception e) {}
					// Reseting the secondary unit here ...
					device.getSecondaryUnit().setValue((short)0x0000);
					errorMessage = manager.openAdapter(device);
					if (DeviceManager.getCurrentDevice()==null && errorMessage!=null){
						manager.getMainWindow().showStatus("Error Opening "+device.getDisplayName());
						JOptionPane.showOptionDialog(manager.getMainWindow(), errorMessage, 
								"Opening Connection", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE, 
								null,UiConstants.okOptions,UiConstants.okOptions[0]);
					}
				}
			}else if (errorMessage!=null){
				JOptionPane.showOptionDialog(manager.getMainWindow(), errorMessage, 
						"Error in initialization", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE, 
						null,UiConstants.okOptions,UiConstants.okOptions[0]);
			}
		}catch(Exception ex){
			manager.getMainWindow().showStatus("Error Opening "+device.getDisplayName());
			// getMessage can be null, so the dialog falls back to toString to keep some text for
			// the user.
			JOptionPane.showOptionDialog(manager.getMainWindow(), ex.getMessage()!=null ? ex.getMessage() : ex.toString(), 
					"Opening Connection", JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE, 
					null,UiConstants.okOptions,UiConstants.okOptions[0]);
		}
	}
	

}
