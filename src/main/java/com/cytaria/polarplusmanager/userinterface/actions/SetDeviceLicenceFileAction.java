/*
 * Lets the user pick a licence file and uploads it through the connected device's driver, then
 * drops the connection and tells the user to wait for the device to reboot. It warns and stops
 * when no device is connected, and does nothing at all for device types other than 5, 7 and 33.
 * The chosen file's absolute path is stored in the system settings and becomes the starting point
 * of the next dialog.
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

/**
 * The Class SetDeviceLicenceFileAction.
 * 
 */
public final class SetDeviceLicenceFileAction extends BaseManagerAction
{
	/**
	 * The Constructor.
	 */
	public SetDeviceLicenceFileAction()
	{
		super("Set Device Licence File");
		actionId = 139;
	}

	/**
	 * The main action performed when the menu option is selected.
	 */
	public final void actionPerformed(ActionEvent actionEvent)
	{
		/* get the connected device */
		AbstractDevice connectedDevice = DeviceManager.getInstance().getCurrentDevice();
		if (connectedDevice == null)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
					"If you want to set the Device Licence, you need to 'Connect' to it before.",
					"Set Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
					null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		if (connectedDevice.getDeviceType() == 5
				|| connectedDevice.getDeviceType() == 7 || connectedDevice.getDeviceType() == 33)
		{
			String initialDirectory = DeviceManager.getInstance().getSystemSettings()
					.getDeviceLicencePath();
			File dd = new File(initialDirectory);
			// If the stored path no longer exists, the dialog starts in its parent instead. For a
			// path with no parent that value is null, and JFileChooser then opens in the user's
			// default directory.
			if (!dd.exists())
			{
				initialDirectory = dd.getParent();
			}
			JFileChooser dialog = new JFileChooser(initialDirectory);
			dialog.addChoosableFileFilter(new FileExtensionFilter(1005));
			// Only files accepted by the 1005 filter can be chosen, because the accept-all filter
			// is removed.
			dialog.setAcceptAllFileFilterUsed(false);
			dialog.setDialogTitle("Set Device Licence");
			if (dialog.showOpenDialog(DeviceManager.getInstance().getMainWindow()) == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					File selectedFile = dialog.getSelectedFile();
					// The path is saved before the upload, so it is remembered even when the
					// upload fails.
					DeviceManager.getInstance().getSystemSettings().setDeviceLicencePath(
							selectedFile.getAbsolutePath());
					logger.info("Set Device Licence : " + selectedFile.getAbsolutePath());
					connectedDevice.getDriver().uploadLicenseFile(selectedFile);
					DeviceManager.getInstance().killConnection();
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"Licence loaded OK. Waiting the Device reboot...",
							"Device Licence", JOptionPane.DEFAULT_OPTION,
							JOptionPane.INFORMATION_MESSAGE, null, UiConstants.okOptions,
							UiConstants.okOptions[0]);
				}
				catch (Exception e)
				{
					// Any exception from the upload or from killConnection ends up here and shows
					// its message, and no success dialog appears in that case.
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e
							.getMessage(), "Device Licence", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
							UiConstants.okOptions[0]);
				}
			}
		}
	}
}
