/*
 * Uploads one firmware file to every known device of the types the user picks. It first gathers
 * the distinct device types, plus the value 11 when any FirmwareDeviceBase has firmware. The user
 * then chooses types or confirms, and picks a file. Matching devices in an active cluster are
 * recorded in failedHosts and skipped. The rest go to uploadToDevices, whose BackgroundTask starts
 * one FileSendThread per device in a shared ThreadGroup and waits for them all. failedHosts is
 * cleared at each run and shared with the threads; its contents decide between the success and the
 * failure dialog.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.BackgroundTask;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.DeviceUploadDialog;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This action uploads a firmware file to all available devices.
 */
public final class UploadAllAction extends BaseManagerAction {

	/**  Devices where the firmware could not be uploaded. */
	private Vector failedHosts = new Vector(0);

	/**
	 * Default constructor
	 */
	public UploadAllAction() {
		super("Upload ALL", UiConstants.uploadAllIcon);
		actionId = 105;
	}

	/**
	 * Asks for the device types and the firmware file and uploads it to the devices
	 * @param event action event
	 */
	public void actionPerformed(ActionEvent event) {
		Vector types = collectPids();

		// With a single type there is nothing to choose, so the user only confirms; with several,
		// an empty selection cancels.
		if (types.size() > 1) {
			DeviceUploadDialog dialog = new DeviceUploadDialog(DeviceManager.getInstance().getMainWindow(), types);
			dialog.setVisible(true);
			types = dialog.getSelectedTypes();
			if (types.size() == 0) {
				return;
			}
		} else {
			int approval = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you want to upload ALL the available devices?", "Uploading ALL", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null, UiConstants.yesNoOptions, UiConstants.yesNoOptions[0]);
			// Closing the dialog or choosing anything but Yes cancels the upload.
			if (approval != JOptionPane.YES_OPTION) {
				return;
			}
		}

		String firmwareName = chooseFirmwareFile();
		// A null name means the file chooser was cancelled.
		if (firmwareName == null) {
			return;
		}

		try {
			// Cleared here so that hosts from an earlier run are not reported again.
			failedHosts.clear();
			Vector devices = new Vector(0);
			DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
			Enumeration list = DeviceManager.getInstance().getDevices().elements();
			while (list.hasMoreElements()) {
				AbstractDevice dev = (AbstractDevice) list.nextElement();
				byte type = dev.getDeviceType();
				// A device qualifies when its type is selected. For FirmwareDeviceBase instances,
				// the 11 entry must also match the firmware state: with firmware, 11 must be
				// selected; without it, 11 must not be. Example: types {5, 11} take a type-5
				// device with firmware but skip a type-5 device without.
				if (types.contains(new Integer(type))
						&& (!(dev instanceof FirmwareDeviceBase)
						|| (((FirmwareDeviceBase) dev).hasFirmware() ? types.contains(new Integer(11))
								: !types.contains(new Integer(11))))) {
					if (dev.getNetworkSettings() != null) {
						RoutingTable table = DeviceManager.getInstance().findServiceByKey(dev.getNetworkSettings());
						// Cluster members are reported as failed instead of being uploaded.
						if (DeviceManager.getInstance().isServiceInCluster(table)) {
							failedHosts.add(dev.getAddress().getHostAddress());
							continue;
						}
					}
					devices.add(dev);
				}
			}
			// Hosts whose upload fails are added to failedHosts.
			uploadToDevices(firmwareName, devices);
			// The licence is checked again only when the current device was among the targets.
			if (devices.contains(DeviceManager.getInstance().getCurrentDevice())) {
				DeviceManager.getInstance();
				MainFrame2.checkLicence();
			}
		} finally {
			// The finally block puts the default cursor back even if the device scan or the upload
			// throws.
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}

		// Any failed host, whether skipped for a cluster or failed in an upload thread, leads to
		// the error list instead of the success message.
		if (failedHosts.size() != 0) {
			showFailedUploads();
		} else {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
					"Firmware successfully uploaded in ALL Devices. Waiting devices reboot...", "Upload ALL",
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		}
	}

	/**
	 * Collects the types of the available devices
	 * @return Vector with the device types
	 */
	private static Vector collectPids() {

		// Types are stored as Integer objects without duplicates. 11 is added once, just before
		// the type of the first FirmwareDeviceBase that has firmware. Example: a type-3 device
		// without firmware, then a type-7 device with firmware, gives {3, 11, 7}.
		Vector types = new Vector(0);

		Enumeration list = DeviceManager.getInstance().getDevices().elements();
		while (list.hasMoreElements()) {
			AbstractDevice dev = (AbstractDevice) list.nextElement();
			if (dev instanceof FirmwareDeviceBase && ((FirmwareDeviceBase) dev).hasFirmware() && !types.contains(new Integer(11))) {
				types.add(new Integer(11));
			}
			if (!types.contains(new Integer(dev.getDeviceType()))) {
				types.add(new Integer(dev.getDeviceType()));
			}
		}
		return types;
	}

	/**
	 * Choose the file containing the firmware
	 * @return file name
	 */
	private static String chooseFirmwareFile() {

		// Stays null unless the user approves a file, and the caller treats null as a cancel.
		String firmwareName = null;
		String lastDirectory = DeviceManager.getInstance().getSystemSettings().getLastDirectory();
		JFileChooser fileChooser = new JFileChooser(lastDirectory);
		// Only these four extension filters are offered, because the accept-all filter is turned
		// off below.
		fileChooser.addChoosableFileFilter(new FileExtensionFilter(1002));
		fileChooser.addChoosableFileFilter(new FileExtensionFilter(1000));
		fileChooser.addChoosableFileFilter(new FileExtensionFilter(1001));
		fileChooser.addChoosableFileFilter(new FileExtensionFilter(1003));
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogTitle("Upload ALL");
		int returnValue = fileChooser.showOpenDialog(DeviceManager.getInstance().getMainWindow());
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();
			firmwareName = selectedFile.getAbsolutePath();
			// The chosen folder is saved so that the next chooser opens there.
			DeviceManager.getInstance().getSystemSettings().setLastDirectory(selectedFile.getParent());
		}
		return firmwareName;
	}

	/**
	 * Shows the list of devices where the firmware could not be uploaded
	 */
	private void showFailedUploads() {

		String msg = "Error: Firmware was NOT uploaded in devices: ";
		for (int i = 0; i < failedHosts.size(); i++) {
			if (i != 0) {
				msg += ", ";
			}
			// Hosts are listed three per line: index 0 starts a new line, and each later multiple
			// of 3 adds a line break after its comma. Example with hosts a, b, c, d: the message
			// ends ": \na, b, c, \nd".
			if (i % 3 == 0) {
				msg += "\n";
			}
			msg += ((String) failedHosts.get(i));
		}

		JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), msg, "Upload ALL", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
	}

	/**
	 * Uploads the upgrade file in all available devices
	 * @param firmwareName firmware file
	 * @param devices Devices to upload
	 */
	private void uploadToDevices(final String firmwareName, final Vector devices) {
		final ProgressDialog progressDialog = new ProgressDialog();
		// Centers the progress dialog on the screen, using the dialog's current size.
		progressDialog.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progressDialog.getSize().width) / 2,
				(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progressDialog.getSize().height) / 2);
		progressDialog.setTitle("Uploading ALL");

		// compute does the upload work, and onFinished hides the progress dialog afterwards.
		BackgroundTask task = new BackgroundTask() {
			@Override
			public Object compute() {
				try {
					progressDialog.setProgress("Reading data to upload..", 2);
					// The licence state is read once and handed to every FileSendThread.
					boolean hasLicence = LicenceManager.getInstance().isActivated();

					progressDialog.setProgress("Checking data..", 3);
					LOGGER.info("Uploading ALL: " + firmwareName);
					// Every upload thread joins this group, so activeCount can be used first to
					// limit the number of threads and then to wait for them.
					ThreadGroup g = new ThreadGroup("Update ALL");
					progressDialog.setProgress("Sending data..", 3);
					// About 90 points of progress are split among the devices. Example: 4 devices
					// give a scale of 22.5 each.
					float scale = (90f / (float) devices.size());
					progressDialog.setScale(scale);
					for (Iterator iterator=devices.iterator(); iterator.hasNext(); ) {

						AbstractDevice dev = (AbstractDevice) iterator.next();
						// A new thread starts only when 10 or fewer are active, so up to 11 can
						// run at once; activeCount is only an estimate, and the check polls once a
						// second.
						try {
							// limit the number of concurrent upload threads
							while (g.activeCount() > 10) {
								LOGGER.debug("MAX. Active threads -- SLEEP ");
								try {
									Thread.sleep(1000L);
								} catch (Exception ignored) {
								}
							}
							// Every thread shares failedHosts, a synchronized Vector, to report a
							// failed host.
							FileSendThread thread = new FileSendThread(g, dev, firmwareName, progressDialog, scale, hasLicence, failedHosts);
							thread.start();
						} catch (Exception ex) {
							// A device whose thread could not be created or started is counted as
							// failed.
							failedHosts.add(dev.getAddress().getHostAddress());
						}
					}
					// Polls once a second until no thread in the group is still active.
					while (g.activeCount() != 0) {
						try {
							Thread.sleep(1000L);
						} catch (Exception ignored) {
						}
					}
					progressDialog.setProgress("Finish", 98);
				} catch (UserActionAbortException ignored) {
				} catch (LicenceException2 le) {
					// A licence error is shown first, and the application then ends through
					// exitAndSave.
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), le.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
					PolarPlusManagerApplication.getInstance().exitAndSave();
				}
				// compute returns no result; the outcome is carried by failedHosts.
				return null;
			}

			@Override
			public void onFinished() {
				progressDialog.setVisible(false);
			}
		};
		task.execute();
		progressDialog.setVisible(true);
	}

}
