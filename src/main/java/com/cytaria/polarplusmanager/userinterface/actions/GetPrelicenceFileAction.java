/*
 * Saves the connected device's prelicence data to a file the user picks, then reports success or
 * the error message in a dialog. Only device types 5, 7 and 33 go on to the chooser. With no
 * device a warning is shown, and any other type does nothing. The chosen path is stored as the
 * last path before the save is attempted.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

public final class GetPrelicenceFileAction extends BaseManagerAction {
	
	public GetPrelicenceFileAction() {
		super("Get Device Prelicence File");
		actionId = 61;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		int option;
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		if (device == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "If you want to get the Device Prelicence, you need to 'Connect' to it before.", "Get Prelicence", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		} else if (device.getDeviceType() == 5 ||
				device.getDeviceType() == 7 || 
				device.getDeviceType() == 33) {
			JFileChooser fileChooser;
			String currentPath = DeviceManager.getInstance().getSystemSettings().getLastPath();
			File currentFile = new File(currentPath);
			// If the remembered path no longer exists, its parent folder is used instead; e.g. a
			// deleted /data/pre.dat opens the chooser in /data.
			if (!currentFile.exists()) {
				currentPath = currentFile.getParent();
			}
			
			fileChooser = new JFileChooser(currentPath);
			fileChooser.addChoosableFileFilter(new FileExtensionFilter(1005));
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setDialogTitle("Get Device Prelicence");
			fileChooser.setSelectedFile(new File("preLicenses.dat"));
			
			option = fileChooser.showSaveDialog(DeviceManager.getInstance().getMainWindow());
			
			// Any result other than APPROVE_OPTION (0), such as cancel, returns without saving.
			if (option != 0) {
				return;
			}
			
			try {
				File fileDat = fileChooser.getSelectedFile();
				// The last path is updated before savePrelicence runs, so it is kept even if the
				// save then fails.
				DeviceManager.getInstance().getSystemSettings().setLastPath(fileDat.getAbsolutePath());
				logger.info("Get Device Prelicence: "+fileDat.getAbsolutePath());
				
				device.getDriver().savePrelicence(fileDat);
				
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						new StringBuilder()
								.append("Prelicence saved OK in file '")
								.append(fileDat.getAbsolutePath()).append("'.")
								.toString(),
						"Device Prelicence",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			} catch (Exception ex) {
				// Any exception from the save, including one from the driver, is shown by its
				// message alone.
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						ex.getMessage(),
						"Device Prelicence",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}
		}
	}
	
}
