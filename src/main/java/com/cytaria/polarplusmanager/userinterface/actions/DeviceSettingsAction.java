/*
 * Menu action that opens a settings dialog suited to the connected device's type and writes the
 * user's network settings back to the device. actionPerformed reads the device's current
 * configuration, picks one of three dialog classes by device type, and passes both the original
 * and the returned configuration to applySettings. applySettings compares the two to decide
 * whether addresses, the name or both changed. When addresses change it first asks what to do with
 * any streaming services, then writes the settings, removes the device and closes the connection.
 * A wait cursor is shown on the main window while the device is queried or written and reset
 * afterwards.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.AddressConfig;
import zenraro.application.user.BackgroundTask;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.DeviceSettingsDialog;
import zenraro.application.user.DeviceSettingsDialog2;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.ServiceBrowserPanel;
import zenraro.application.user.ServiceEntry2;
import zenraro.application.user.UserActionAbortException;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class DeviceSettingsAction extends BaseManagerAction
{
	public DeviceSettingsAction()
	{
		super("Device Settings", ThemeManager.DEVICE_SETTINGS_ICON);
		actionId = 57;
	} 

	/**
	 * dialogSettings is the configuration read from the device before the dialog opened.
	 * deviceSettings is what the dialog returned, or null when defaults were requested. Streaming
	 * services are dealt with before the new settings are written.
	 */
	private void applySettings(AddressConfig dialogSettings, AddressConfig deviceSettings)
	{
		// The current device is looked up again here rather than passed in; with no device
		// connected the user is warned and nothing is written, before any cursor change.
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		if(device==null)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "If you want to see or modify the settings of a device, you need to 'Connect' to it before.", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		// The wait cursor stays until the end of the method or until the user cancels one of the
		// streaming questions below.
		DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		boolean changedAddresses = false;
		boolean changedName = false;
		boolean deleteStreaming = false;
		// A null deviceSettings means restoring defaults, which counts as both an address change
		// and a name change.
		if(deviceSettings==null)
		{
			changedAddresses = true;
			changedName = true;
		}
		else
		{
			// An address change is any difference in local addresses, remote addresses, server
			// address, type or active flag; one differing field is enough for the settings to be
			// rewritten with the connection dropped afterwards.
			changedAddresses = !dialogSettings.matchesLocalAddresses(deviceSettings.getLocalAddresses());
			changedAddresses = changedAddresses || (!dialogSettings.matchesRemoteAddresses(deviceSettings.getRemoteAddresses()));
			changedAddresses = changedAddresses || (!dialogSettings.getServerAddress().equals(deviceSettings.getServerAddress()));
			changedAddresses = changedAddresses || (dialogSettings.getType()!=deviceSettings.getType());
			changedAddresses = changedAddresses || (dialogSettings.isActive()!=deviceSettings.isActive());
			
			// The name is tracked on its own so that a name-only edit can be written without
			// closing the connection, e.g. only the name edited with an active secondary unit
			// gives changedName true and changedAddresses false.
			changedName = !dialogSettings.getName().equals(deviceSettings.getName());
			
			// Without an active secondary unit the addresses are always applied again
			if((device.getSecondaryUnit()==null) || ((device.getSecondaryUnit()!=null) && (!device.getSecondaryUnit().isActive())))
			{
				changedAddresses = true;
			}
		}

		deleteStreaming = false;
		// Streaming services are only dealt with when addresses change and the streaming list is
		// not empty; otherwise the code goes straight to writing the settings.
		if((changedAddresses) && (DeviceManager.getInstance().getStreamingListView().getServiceCount()!=0))
		{
			int option = 0;
			switch(device.getDeviceType())
			{
				case 5:
					deleteStreaming = true;
					// On versions below v4.5 the services are always deleted, so the user only
					// chooses whether to save them first: 0 saves, 1 continues without saving, and
					// 2 or a closed dialog (-1) cancels the whole change with nothing written.
					if(ByteUtils.compareVersions(device.getNameFormat().getVersion(), "v4.5") < 0)
					{
						option = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There are streaming services configured. They will be deleted.\nDo you want to save streaming configuration?", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null, UiConstants.yesNoCancelOptions, UiConstants.yesNoCancelOptions[0]);
						if(option==2 || option==-1)
						{
							DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
							return;
						}
						if(option==0)
						{
							DeviceManager.getInstance();
							ServiceBrowserPanel.saveStreamingConfig();
						}
					}
					else
					{
						// From v4.5 on, removal is optional; only the first option (0) removes, so
						// answering no or closing the dialog keeps the services.
						deleteStreaming = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you want to remove the streaming configuration?", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null, UiConstants.yesNoOptions, UiConstants.yesNoOptions[0])==0;
					}
					if(deleteStreaming)
					{
						DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
					}
					break;
				// Type 7 follows the same steps as type 5, with v2.2 as the version threshold.
				case 7:
					deleteStreaming = true;
					if (ByteUtils.compareVersions(device.getNameFormat().getVersion(), "v2.2") < 0)
					{
						option = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There are streaming services configured. They will be deleted.\nDo you want to save streaming configuration?", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null, UiConstants.yesNoCancelOptions, UiConstants.yesNoCancelOptions[0]);
						if(option==2 || option==-1)
						{
							DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
							return;
						}
						if(option==0)
						{
							DeviceManager.getInstance();
							ServiceBrowserPanel.saveStreamingConfig();
						}
					}
					else
					{
						deleteStreaming = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you want to remove the streaming configuration?", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null, UiConstants.yesNoOptions, UiConstants.yesNoOptions[0])==0;
					}
					if(deleteStreaming)
					{
						DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
					}
					break;
				// Type 6 is cast to BridgeDevice and never clears the streaming panel. With
				// defaults requested, removeStreaming stays false, but the null deviceSettings
				// still sends it to stopStreaming below.
				case 6:
					boolean removeStreaming = false;
					if(deviceSettings==null)
					{					
						option = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There are streaming services configured. They will be deleted.\nDo you want to save streaming configuration?", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null, UiConstants.yesNoCancelOptions, UiConstants.yesNoCancelOptions[0]);
						
						if(option==2 || option==-1)
						{
							DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
							return;
						}
						if(option==0)
						{
							DeviceManager.getInstance();
							ServiceBrowserPanel.saveStreamingConfig();
						}
					}
					else
					{
						// A yes here sets removeStreaming, which sends the code to stopStreaming
						// instead of retargeting the services.
						removeStreaming = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you want to remove the streaming configuration?", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null, UiConstants.yesNoOptions, UiConstants.yesNoOptions[0])==0;
					}
						
					if((!removeStreaming) && (deviceSettings!=null))
					{
						BridgeConfig bridge = ((BridgeDevice) device).getBridgeConfig();
						// With a multicast bridge address the services are left as they are; only
						// a unicast address has them repointed.
						if(!bridge.getAddress().isMulticastAddress())
						{
							Vector services = DeviceManager.getInstance().getStreamingListView().getServices();
							for(int p=0;p<services.size();++p)
							{
								ServiceEntry2 channel = (ServiceEntry2)services.get(p);
								// Every service gets the same host, the first local address of the
								// new settings, so they follow the device to its new address.
								channel.setHost(deviceSettings.getLocalHostAddress(0));
							}
							// Final references so the anonymous task below can use the service
							// list and progress dialog.
							final Vector auxServices = services;
							final ProgressDialog progress = new ProgressDialog();
							// Centres the progress dialog on screen: x = (screen width - dialog
							// width) / 2, e.g. (1920 - 400) / 2 = 760.
							progress.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()-progress.getSize().width)/2, (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()-progress.getSize().height)/2);
							// A UserActionAbortException from setTargetsIpPort ends quietly and
							// other failures are shown in a dialog. onFinished hides progress on
							// every outcome.
							BackgroundTask bt = new BackgroundTask()
							{
								@Override
								public Object compute()
								{
									try
									{
										// Sends the updated host of each service to its target;
										// progress is handed in so the call can report to the
										// dialog.
										DeviceManager.getInstance().setTargetsIpPort(auxServices,progress);
									}
									catch(UserActionAbortException e)
									{
									}
									catch(NetException error)
									{
										JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), error.getMessage(), "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
									}
									catch(Exception e)
									{
										JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "General error changing the target of the services assosciated with this device", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
									}
									return null;
								}
								@Override
								public void onFinished()
								{
									progress.setVisible(false);
								}
							};
							// The task is started before progress is shown, so the call to
							// setVisible cannot hold up the start of the task.
							bt.execute();
							progress.setVisible(true);
						}
					}
					else
					{
						try
						{
							// Failures while stopping streaming are ignored so that the new
							// settings are still written below.
							DeviceManager.getInstance().stopStreaming(device);
						}
						catch(Exception error)
						{
						}
					}
					break;
				// Other device types are only asked whether to remove the services; a no leaves
				// them untouched and they are not retargeted.
				default:
					if(JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you want to remove the streaming configuration?", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,null, UiConstants.yesNoOptions, UiConstants.yesNoOptions[0])==0)
					{
						DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
					}
					break;
			}
		}

		try
		{
			// When nothing changed, nothing is sent to the device and the connection stays open.
			if(changedAddresses || changedName)
			{
				if(deviceSettings==null)
				{
					device.setDefaultIpSettings();
				}
				else
				{
					// The second argument is true only for a name-only change, i.e. when the
					// addresses are to be left alone.
					device.setIpSettings(deviceSettings,!changedAddresses);
				}

				if(changedAddresses)
				{
					// The device is dropped from the manager, the user is told, and only then is
					// the connection closed, so the message appears while the old connection still
					// exists.
					DeviceManager.getInstance().removeDevice(device);
					JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Settings OK...The connection with configured device will be closed.", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
					DeviceManager.getInstance().killConnection();
				}
			}
		}
		catch(LicenceException2 error)
		{
			// This licence error ends the application: it is logged, shown, and exitAndSave is
			// called.
			LOGGER.error(error.getMessage());
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), error.getMessage(), "Licence", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			PolarPlusManagerApplication.getInstance().exitAndSave();
		}
		catch(com.cytaria.polarplusmanager.LicenceException error)
		{
			// The other licence error and any remaining failure only report the problem and leave
			// the application running.
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Error setting new values: "+error.getMessage(), "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			LOGGER.error("Error setting the new values : "+error.toString());
		}
		catch(Exception error)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Error setting new values.", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			LOGGER.error("Error setting the new values : "+error.toString());
		}
		// Reached after a successful write and after each caught error, so the cursor is reset in
		// all those cases.
		DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
	}

	public final void actionPerformed(ActionEvent e)
	{
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		if(device==null)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "If you want to see or modify the settings of a device, you need to 'Connect' to it before.", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			return;
		}
		
		// 101 is used unless the device's network settings map to a service that is in a cluster,
		// in which case 102 is passed to whichever dialog opens.
		int type = 101;
		if(device.getNetworkSettings()!=null)
		{
			RoutingTable serviceDetails = DeviceManager.getInstance().findServiceByKey(device.getNetworkSettings());
			if(DeviceManager.getInstance().isServiceInCluster(serviceDetails))
			{
				type = 102;
			}
		}

		DeviceSettingsDialog2 d = null;
		com.cytaria.polarplusmanager.userinterface.DeviceSettingsDialog dialog3 = null;
		DeviceSettingsDialog dialog;
		
		DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		AddressConfig dialogSettings;
		try
		{
			// If reading the current settings fails with a licence error, the message is shown,
			// the cursor reset and no dialog is opened.
			dialogSettings = device.getIpSettings();
		}
		catch(com.cytaria.polarplusmanager.LicenceException error)
		{
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), error.getMessage(), "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
			return;
		}
		DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());

		switch(device.getDeviceType())
		{
			case 5:
			case 7:
				// Types 5 and 7 share DeviceSettingsDialog2 and differ only in the boolean flag,
				// true for type 5 and false for type 7.
				if(device.getDeviceType()==7)
				{
					d = new DeviceSettingsDialog2(DeviceManager.getInstance().getMainWindow(), dialogSettings,false,type);
				}
				else
				{
					d = new DeviceSettingsDialog2(DeviceManager.getInstance().getMainWindow(), dialogSettings,true,type);
				}
				d.setVisible(true);
				// Only a confirmed dialog leads to applySettings, which receives the configuration
				// read before the dialog opened together with the edited one.
				if(d.isConfirmed())
				{
					applySettings(dialogSettings, d.getDevice());
					return;
				}
				break;
			case 32:
			case 33:
				// Types 32 and 33 use this package's own dialog, which also receives the secondary
				// unit; a non-null result is taken as the new settings.
				dialog3 = new com.cytaria.polarplusmanager.userinterface.DeviceSettingsDialog(DeviceManager.getInstance().getMainWindow(), dialogSettings, device.getSecondaryUnit(),type);
				dialog3.setVisible(true);
				AddressConfig newSettings;
				if((newSettings = dialog3.getDevice())!=null)
				{
					applySettings(dialogSettings,newSettings);
					return;
				}
				break;
			default:
				// All remaining types use DeviceSettingsDialog with the MAC address; the flag is
				// false for types 8 and 9 and true otherwise.
				if(device.getDeviceType()==8 || device.getDeviceType()==9)
				{
					dialog = new DeviceSettingsDialog(DeviceManager.getInstance().getMainWindow(), dialogSettings,device.getMacAddress(),false,type);
				}
				else
				{
					dialog = new DeviceSettingsDialog(DeviceManager.getInstance().getMainWindow(), dialogSettings,device.getMacAddress(),true,type);
				}
				dialog.setVisible(true);
				// A result of 100 applies the returned configuration; a result of 200 leads to
				// defaults only after a second yes, passing null to applySettings.
				if( dialog.getResult()==100)
				{
					applySettings(dialogSettings,dialog.getConfig());
					return;
				}
				if( (dialog.getResult()==200) &&
					(JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Do you really want to set the default settings into this device?", "Device Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.yesNoOptions, UiConstants.yesNoOptions[0])==0) )
				{
					applySettings(dialogSettings,null);
				}
				break;
		}
	}
}
