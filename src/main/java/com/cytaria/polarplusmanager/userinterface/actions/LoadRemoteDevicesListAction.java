/*
 * Menu action that loads a remote devices list from a file. If devices are already connected, it
 * first offers to remove them. It then opens a file chooser in the last used directory and, on
 * approval, loads the file through the device manager. Finally it refreshes the menu item states
 * and reports the outcome in the status bar and a dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.DeviceManager;

public final class LoadRemoteDevicesListAction extends BaseManagerAction
{
	public LoadRemoteDevicesListAction()
	{
		super("Load Remote Devices List");
		
		this.actionId=92;
	}

	public final void actionPerformed(ActionEvent e)
	{
		Vector devices= DeviceManager.getInstance().getConnectedDevices();
		// The prompt appears only when the connected list is not empty; with no devices, the
		// chooser opens directly.
		if (devices.size()>0)
		{
			int option=JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
					"There are remote devices added to devices list.\nDo you want to delete them?",
					"Load Remote Devices List",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					UiConstants.yesNoCancelOptions, UiConstants.yesNoCancelOptions[0]);
			// The returned index is compared with JOptionPane constants, so index 0 of
			// yesNoCancelOptions means YES, 1 means NO and 2 means CANCEL. No, or closing the
			// dialog (index -1), keeps the devices and goes on to the chooser.
			if (option==JOptionPane.CANCEL_OPTION)
			{
				return;
			}
			if (option==JOptionPane.YES_OPTION)
			{
				try
				{
					DeviceManager.getInstance().removeDevices(devices);
				}
				catch (Exception ex)
				{
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
		                    ex.getMessage(), "Remove Remote Devices",
		                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
		                    null, UiConstants.okOptions,
		                    UiConstants.okOptions[0]);
				}
			}
		}
		String lastDirectory= DeviceManager.getInstance().getSystemSettings().getLastDirectory();
		File fLastDirectory= new File(lastDirectory);
		// If the stored directory no longer exists, its parent is used instead; for example, a
		// missing /data/lists falls back to /data.
		if (!fLastDirectory.exists())
		{
			lastDirectory= fLastDirectory.getParent();
		}
		JFileChooser fChooser= new JFileChooser(lastDirectory);
		FileExtensionFilter tmFilter= new FileExtensionFilter(1006);
		fChooser.addChoosableFileFilter(tmFilter);
		fChooser.setDialogTitle("Loading Remote Devices List");
		int returnVal = fChooser.showOpenDialog(DeviceManager.getInstance().getMainWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			// The cursor is restored after both the success path and the LicenceException path.
			DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			String fileName = fChooser.getSelectedFile().getAbsolutePath();
			try
			{
				DeviceManager.getInstance().loadRemoteDevicesFrom(fileName);
				DeviceManager.getInstance().getMainWindow().menuBar.updateManagerItemsState();
				DeviceManager.getInstance().getMainWindow().showStatus("Remote Devices List Loaded");
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                        "Remote Devices List Loaded", "Loading Remote Devices List",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                        null, UiConstants.okOptions,
                        UiConstants.okOptions[0]);
			}
			catch (LicenceException ex)
			{
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                        ex.getMessage(), "Loading Remote Devices List",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                        null, UiConstants.okOptions,
                        UiConstants.okOptions[0]);
			}
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}
	}
}
