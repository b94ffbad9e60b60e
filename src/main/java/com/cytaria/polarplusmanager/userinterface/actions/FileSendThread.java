package com.cytaria.polarplusmanager.userinterface.actions;

import java.util.Vector;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;

/**
 * The Class FileSendThread.
 * 
 */
final class FileSendThread extends Thread
{
	/** The device. */
	private AbstractDevice device = null;

	/** The progress dialog. */
	private ProgressDialog progressDialog = null;

	/** The progress. */
	private float progress = 1;

	/** The file name. */
	private String fileName = null;

	/** The overwrite flag. */
	private boolean overwrite = false;

	/** The failed hosts. */
	private Vector failedHosts = null;

	/**
	 * The Constructor.
	 * 
	 * @param group the thread group.
	 * @param device the device.
	 * @param fileName the file name.
	 * @param progressDialog the progress dialog.
	 * @param progress the progress.
	 * @param overwrite the overwrite flag.
	 * @param failedHosts the failed hosts.
	 */
	public FileSendThread(ThreadGroup group, AbstractDevice device,
			String fileName, ProgressDialog progressDialog, float progress, boolean overwrite,
			Vector failedHosts)
	{
		// The thread is named after the device's host address, so getAddress() must not be null
		// here, and threads in the group can be told apart by host.
		super(group, device.getAddress().getHostAddress());
		this.device = device;
		this.progressDialog = progressDialog;
		this.progress = progress;
		this.fileName = fileName;
		this.overwrite = overwrite;
		this.failedHosts = failedHosts;
	}

	/**
	 * The Thread run() method.
	 */
	@Override
	public final void run()
	{
		// Stays false unless the file is a .ofx or .pupd file, the device has services and it is
		// not encoding. Otherwise the services are left untouched.
		boolean doServicesCleanUp = false;
		try
		{
			// If configure throws, no cleanup or load happens and the host is only recorded as
			// failed.
			device.configure(fileName, overwrite);

			/* delete the services if the device is not encoding */
			boolean encoding = (device.getSecondaryUnit() != null && device.getSecondaryUnit()
					.isActive());
			// Takes the text after the last dot, e.g. "image.pupd" gives "pupd". With no dot,
			// lastIndexOf returns -1, so the whole name is used. The match below is
			// case-sensitive.
			String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
			if (!encoding && (suffix.equals("ofx") || suffix.equals("pupd")))
			{
				// An empty service list needs no cleanup, so no connection is opened.
				doServicesCleanUp = device.getServices().size() > 0;
			}
			if (doServicesCleanUp)
			{
				// A device counts as the current one only when both address and device type match.
				// It then has its streaming stopped through DeviceManager rather than through a
				// separate connection.
				if ((DeviceManager.getInstance().getCurrentDevice() != null)
						&& (DeviceManager.getInstance().getCurrentDevice().getAddress().equals(
								device.getAddress()))
						&& (DeviceManager.getInstance().getCurrentDevice().getDeviceType() == device
								.getDeviceType()))
				{
					DeviceManager.getInstance().stopStreaming(device);
				}
				else
				{
					/* here is where we have to clean the services */
					RoutingTable rt = null;
					if (device.getNetworkSettings() != null)
					{
						rt = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
						// A service in a cluster must not be removed. The bare exception skips the
						// load and lands in the catch, which records this host as failed.
						if (DeviceManager.getInstance().isServiceInCluster(rt))
						{
							throw (new Exception());
						}
					}
					// Disconnect runs even when connect or a delete fails, and a disconnect error
					// is ignored so the earlier error still reaches the outer catch.
					try
					{
						/* connect to the device */
						device.connect();
						device.deleteAllServices();
						device.removeAllServices();
					}
					finally
					{
						try
						{
							device.disconnect();
						}
						catch (Exception disconnectError)
						{
							
						}
					}
				}
			}
			// Reached only when configuration and any cleanup finished without an exception.
			device.loadApplication(fileName, null);
		}
		catch (Exception sendError)
		{
			// Several send threads may add to this shared list at once. Vector's methods are
			// synchronized.
			failedHosts.add(device.getAddress().getHostAddress());
		}
		finally
		{
			try
			{
				// Reported in finally so each thread advances the dialog once, whether the send
				// succeeded or failed. A reporting error is dropped so it cannot escape the
				// thread.
				progressDialog.reportProgress("Sending data...", progress);
			}
			catch (Exception exception)
			{
				/* do nothing */
			}
		}
	}
}
