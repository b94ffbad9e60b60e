/*
 * Saves the log of the current device to a file the user picks, and only for device type 7; for
 * any other type the action does nothing. With no device, a warning asks the user to connect
 * first. The save dialog opens in the configured default directory, or its parent when that path
 * does not exist, and suggests a fixed file name. The device driver then writes the log to the
 * chosen file, and both success and failure end in a dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This action allows to get the Device Log
 */
public final class GetDeviceLogAction extends BaseManagerAction {
	
	public GetDeviceLogAction() {
		super ("Get Device Log");
		this.actionId = 60;
	}

	public final void actionPerformed(ActionEvent e) {
		AbstractDevice device =  DeviceManager.getInstance().getCurrentDevice();
		if (device == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"If you want to get the Device Log, you need to 'Connect' to it before.", "Get Log", 
					JOptionPane.DEFAULT_OPTION , JOptionPane.WARNING_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		if (device.getDeviceType() == 7) {
			String defaultFolder = DeviceManager.getInstance().getSystemSettings().getDefaultDirectory();
			File fileTemp = new File(defaultFolder);
			// If the default directory is missing, its parent is used. getParent returns null for
			// a path without a parent, and then JFileChooser opens at its own default directory.
			if (fileTemp.exists() == false) {
				defaultFolder = fileTemp.getParent();
			}
			// select the folder and file name
			JFileChooser fileChooser = new JFileChooser(defaultFolder);
			fileChooser.addChoosableFileFilter(new FileExtensionFilter(1007));
			fileChooser.setDialogTitle("Get Device Log");
			fileChooser.setSelectedFile(new File("VegaMux.log"));
			final int result = fileChooser.showSaveDialog(DeviceManager.getInstance().getMainWindow()) ;
			// Cancelling the chooser or a chooser error ends the action silently.
			if (result == JFileChooser.APPROVE_OPTION) {
				try {
					fileTemp = fileChooser.getSelectedFile();
					device.getDriver().saveLog(fileTemp);
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),"Log saved OK in file '" + fileTemp.getAbsolutePath() + "'.", "Device Log", 
							JOptionPane.DEFAULT_OPTION , JOptionPane.INFORMATION_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);
				}
				catch (Exception exc) {
					// The dialog shows only the exception message, which is null for exceptions
					// created without one.
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), exc.getMessage(), "Device Log", 
							JOptionPane.DEFAULT_OPTION , JOptionPane.ERROR_MESSAGE , null, UiConstants.okOptions, UiConstants.okOptions[0]);					
				}
				
			}
		}

	}

}
