/*
 * Uploads a firmware file to the device selected in whichever main frame type is active.
 * actionPerformed finds the device and rejects a missing selection or a device in an active
 * cluster. It passes the licence activation flag, as allowOfx, both to the device's format list
 * and to its file validation, and lets the user pick a file filtered by those formats. The upload
 * runs in a BackgroundTask while a centred progress dialog is shown. uploadFirmware may first
 * remove the device's services, then loads the file, reports the outcome, and rechecks the licence
 * when the target is the currently viewed device.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.MainFrame;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import zenraro.application.user.BackgroundTask;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Upload a firmware file to a selected device.
 */
public final class UploadFirmwareAction extends BaseManagerAction
{
	/**
	 * Default constructor.
	 */
	public UploadFirmwareAction()
	{
		super(ThemeManager.getInstance().getBundle().getString("Upload"), UiConstants.uploadIcon);
		actionId = Integer.valueOf(104);
	}

	/**
	 * Show the file selection dialog box for choosing a firmware file to upload.
	 * @param title The file dialog title.
	 * @param extensions The supported extensions to filter.
	 * @return The absolute path to the selected file if the user provides one,
	 * null otherwise.
	 */
	private static String chooseFirmwareFile(String title, Vector extensions)
	{
		// Starts in the folder remembered from the last approved choice.
		String dir = DeviceManager.getInstance().getSystemSettings().getLastDirectory(); 

		JFileChooser fileChooser = new JFileChooser(dir);
		// The chooser gets one filter per extension string, so two extensions give two filter
		// entries. With the all-files filter disabled, only these filters are offered.
		Enumeration formats = extensions.elements();
		while(formats.hasMoreElements())
		{
			// Add all the extension filters
			String format = (String)formats.nextElement();
			FileExtensionFilter fef = new FileExtensionFilter(format);
			fileChooser.addChoosableFileFilter(fef);
		}
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogTitle(title);
		int returnValue = fileChooser.showOpenDialog(PolarPlusManagerApplication.getInstance().getFrame());
		// Cancel, closing the chooser, or an error all give a value other than APPROVE_OPTION, so
		// the method returns null.
		if(returnValue == JFileChooser.APPROVE_OPTION)
		{
			File selectedFile = fileChooser.getSelectedFile();
			// Save the folder for next time
			DeviceManager.getInstance().getSystemSettings().setLastDirectory(selectedFile.getParent());
			return selectedFile.getAbsolutePath();
		}
		return null;
	}

	/**
	 * Called from the background task with the device, the chosen path and the shown progress
	 * dialog. Exceptions from removing services, loading and reporting are caught here. A
	 * LicenceException2 additionally ends the application through exitAndSave.
	 */
	private static void uploadFirmware(AbstractDevice deviceCopy, String firmwarePath, ProgressDialog progress)
	{
		try
		{
			boolean removeServices = false;
			// Dual slot means a secondary unit exists and is active; in that case services are
			// never removed before upload.
			boolean dualSlot = deviceCopy.getSecondaryUnit() != null && deviceCopy.getSecondaryUnit().isActive() ? true : false;
			// The extension is the text after the last dot: "/fw/app.v2.ofx" gives "ofx". With no
			// dot, lastIndexOf is -1 and the whole path is used. The comparison is case-sensitive.
			String extension = firmwarePath.substring(firmwarePath.lastIndexOf(".")+1);
			// Services are removed only for a single-slot device, an ofx or pupd file, and at
			// least one existing service.
			if( !dualSlot &&
				(extension.equals("ofx") || extension.equals("pupd")) &&
				deviceCopy.getServices().size() > 0)
			{
				// Ask before removing all the services
				int removeAns = JOptionPane.showConfirmDialog(
										PolarPlusManagerApplication.getInstance().getFrame(), 
										ThemeManager.getInstance().getBundle().getString("RemoveServicesContinueQuestion"),
										new StringBuilder(ThemeManager.getInstance().getBundle().getString("UploadFirmware")).append(" ").append(deviceCopy.getAddress().getHostAddress()).toString(),
										JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// Any answer other than Yes, including closing the dialog, abandons the upload
				// before anything has changed.
				if(removeAns != JOptionPane.YES_OPTION) return;
				removeServices = true;
			}
			// Remove the services through the manager if the device is the currently viewed one
			if(removeServices)
			{
				// The device shown in the UI, matched by address and type, goes through the
				// manager's stopStreaming. Any other device gets a direct connect, delete and
				// remove sequence.
				AbstractDevice uiDevice = DeviceManager.getInstance().getCurrentDevice();
				if( uiDevice != null &&
					uiDevice.getAddress().equals(deviceCopy.getAddress()) &&
					uiDevice.getDeviceType() == deviceCopy.getDeviceType())
				{
					DeviceManager.getInstance().stopStreaming(deviceCopy);
				}
				else
				{
					try
					{
						// connect must come first. The finally block disconnects even when
						// deletion fails, and a failing disconnect is swallowed so that it cannot
						// replace the original exception.
						deviceCopy.connect();
						deviceCopy.deleteAllServices();
						deviceCopy.removeAllServices();
					}
					finally
					{
						try { deviceCopy.disconnect(); } catch(Exception ex1) {}				
					}
				}
			}
			// The same ProgressDialog that actionPerformed shows is passed to the load.
			deviceCopy.loadApplication(firmwarePath, progress);
    		JOptionPane.showMessageDialog(
    				PolarPlusManagerApplication.getInstance().getFrame(),
    				ThemeManager.getInstance().getBundle().getString("UploadSuccesMessage"), 
    				new StringBuilder(ThemeManager.getInstance().getBundle().getString("UploadFirmware")).append(" ").append(deviceCopy.getAddress().getHostAddress()).toString(),
    				JOptionPane.INFORMATION_MESSAGE);
			// Update the licence status IF the uploaded firmware is the selected device
			if(DeviceManager.getInstance().getCurrentDevice() == null) return;
			if(!deviceCopy.getAddress().equals(DeviceManager.getInstance().getCurrentDevice().getAddress())) return;
			if(deviceCopy.getDeviceType() != DeviceManager.getInstance().getCurrentDevice().getDeviceType()) return;
    		MainFrame2.checkLicence();
		}
		catch(LicenceException2 ex)
		{
			LOGGER.error(ex.getMessage());
    		JOptionPane.showMessageDialog(
    				PolarPlusManagerApplication.getInstance().getFrame(),
    				ex.getMessage(), 
    				ThemeManager.getInstance().getBundle().getString("Licence"),
    				JOptionPane.ERROR_MESSAGE);
			// showMessageDialog blocks until dismissed, so the application exits only after the
			// user has read the licence message.
			PolarPlusManagerApplication.getInstance().exitAndSave();
		}
		catch(Exception ex)
		{
			LOGGER.error(new StringBuilder("Error uploading ").append(deviceCopy.getAddress().getHostAddress()).append(" : ").append(ex.toString()).toString());
    		JOptionPane.showMessageDialog(
    				PolarPlusManagerApplication.getInstance().getFrame(),
    				ex.getMessage(), 
    				new StringBuilder(ThemeManager.getInstance().getBundle().getString("UploadFirmware")).append(" ").append(deviceCopy.getAddress().getHostAddress()).toString(),
    				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Called after the action is triggered.
	 */
	public void actionPerformed(ActionEvent e)
	{
		AbstractDevice deviceCopy = null;
		JFrame frame = PolarPlusManagerApplication.getInstance().getFrame();
		// Only MainFrame2 and MainFrame are recognised; any other frame type leaves deviceCopy
		// null and leads to the select-device warning.
		if(frame instanceof MainFrame2)
		{
			MainFrame2 manager = (MainFrame2)frame;
			deviceCopy = manager.getSelectedDevice();
		}
		else if(frame instanceof MainFrame)
		{
			MainFrame manager = (MainFrame)frame;
			deviceCopy = manager.getSelectedNode();
		}

		if(deviceCopy == null)
		{
    		JOptionPane.showMessageDialog(
    				frame,
    				ThemeManager.getInstance().getBundle().getString("SelectDeviceMessage"), 
    				ThemeManager.getInstance().getBundle().getString("UploadFirmware"),
    				JOptionPane.WARNING_MESSAGE);
			return;
		}
		// This is the same active-cluster check used when removing excluded PIDs; devices without
		// network settings skip it.
		if(deviceCopy.getNetworkSettings() != null)
		{
			// Check registered services
			RoutingTable service = DeviceManager.findServiceByKey(deviceCopy.getNetworkSettings());
			if(DeviceManager.getInstance().isServiceInCluster(service))
			{
				JOptionPane.showMessageDialog(frame,
						"This device is into a Group that belongs to a Active Cluster.\n" +
						"Please, stop the cluster before.",
						"Uploading",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// Stays false if isActivated throws, and that false value is what the format list and
		// validation receive.
		boolean allowOfx = false;
		try
		{
			allowOfx = LicenceManager.getInstance().isActivated();
		}
		catch(LicenceException2 ex)
		{
    		JOptionPane.showMessageDialog(
    				frame,
    				ex.getMessage(), 
    				ThemeManager.getInstance().getBundle().getString("Licence"),
    				JOptionPane.ERROR_MESSAGE);
			PolarPlusManagerApplication.getInstance().exitAndSave();
		}

		// Select a firmware file to upload
		Vector formats = deviceCopy.getSupportedFormats(allowOfx);
		// Final copies let the anonymous BackgroundTask below capture the device and the path.
		final AbstractDevice deviceUpload = deviceCopy;
		final String firmwarePath = chooseFirmwareFile(new StringBuilder(ThemeManager.getInstance().getBundle().getString("UploadFirmware")).append(" ").append(deviceCopy.getDisplayName()).toString(), formats);
		// null means the chooser was not approved, so nothing is uploaded.
		if(firmwarePath == null) return;
		try
		{
			// Validate the selected file for the device
			deviceCopy.configure(firmwarePath, allowOfx);
		}
		catch(LicenceException ex)
		{
    		JOptionPane.showMessageDialog(
    				frame,
    				ex.getMessage(), 
    				new StringBuilder(ThemeManager.getInstance().getBundle().getString("UploadFirmware")).append(" ").append(deviceCopy.getAddress().getHostAddress()).toString(),
    				JOptionPane.ERROR_MESSAGE);
			return;
		}

        // Define the progress bar
		LOGGER.info(new StringBuilder("Uploading: ").append(firmwarePath).toString());
        final ProgressDialog progress = new ProgressDialog();
        // Centres the dialog on the screen; for example, a 1920-wide screen and a 400-wide dialog
        // give x = (1920 - 400) / 2 = 760.
        progress.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progress.getSize().width) / 2,
        					 (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progress.getSize().height) / 2);
        progress.setTitle(new StringBuilder(ThemeManager.getInstance().getBundle().getString("UploadFirmware")).append(" ").append(deviceCopy.getDisplayName()).toString());

        // Launch the upload task in background
		BackgroundTask task = new BackgroundTask()
		{
		    /**
		     * Called in background to upload the firmware file.
		     */
		    public Object compute()
		    {
				// The wait cursor covers only uploadFirmware. It is reset even when the upload
				// fails, because uploadFirmware catches its own exceptions.
				PolarPlusManagerApplication.getInstance().getFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
				uploadFirmware(deviceUpload, firmwarePath, progress);
				PolarPlusManagerApplication.getInstance().getFrame().setCursor(Cursor.getDefaultCursor());
				return null;
		    }
			
		    /**
		     * Called after the task execution.
		     */
		    public void onFinished()
		    {
                // Hides the dialog that actionPerformed showed, whatever the outcome of the
                // upload.
                progress.setVisible(false);
		    }
		};
		// The task is started before the progress dialog is made visible, so it can already be
		// running when the dialog appears.
		task.execute();
	    // Show the progress dialog
        progress.setVisible(true);
	}
}
