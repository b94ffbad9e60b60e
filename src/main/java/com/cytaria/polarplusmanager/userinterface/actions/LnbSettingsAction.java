package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.LnbSettingsDialog;
import zenraro.application.user.SatelliteLink;
import zenraro.application.user.SatelliteTuning;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.util.Enumeration;

import javax.swing.JOptionPane;

/**
 * Shows the LNB settings dialog for the current device. It applies either the edited settings
 * (result 100) or the defaults (result 200). When the device has a master, the dialog also gets
 * the master's LNB settings.
 */
public final class LnbSettingsAction extends BaseManagerAction {

	public LnbSettingsAction() {
		super("LNB Settings");
		actionId = 78;
	}

	/**
	 * There are three cases. The device is its own master (new host unspecified), it gets a new
	 * master, or it keeps the same master; in the last case only the final setLnbSettings call
	 * runs. Services are removed from the UI only after the user confirms. Every refusal returns
	 * before setLnbSettings is called.
	 */
	private static void applyLnbSettings(SatelliteLink oldSettings, SatelliteLink newSettings) {
		int ret;
		boolean deleteServices = false;
		boolean setTuning = true;
		boolean frequencyChanged = false;
		SatelliteLink lnbSettings;

		// If the tuning is the same then we don't need to do anything.
		if (oldSettings.isSameAs(newSettings))
			return;

		// Any non-zero count of streaming services triggers the deletion prompts below.
		int streams = DeviceManager.getInstance().getStreamingListView().getCount();
		DeviceManager.getInstance();
		AbstractDevice dvbs = DeviceManager.getInstance().getCurrentDevice();
		SatelliteTuning current = null;
		boolean showStreamDialog = false;
		boolean streamDialogShown = false;
		boolean clusterDialogShown = false;
		SatelliteTuning newTuning = null;
		boolean showWarningDialog = true;

		// Get current satellite tuning settings.
		if (dvbs instanceof OrionReceiver) {
			OrionReceiver orion = (OrionReceiver) dvbs;
			current = orion.getDeviceInfo().getTuning();
		} else {
			// The current device must be either an OrionReceiver or a DvbsDevice; any other type
			// fails this cast.
			DvbsDevice dvbsDevice = (DvbsDevice) dvbs;
			current = dvbsDevice.getReceiver().getTuning();
		}

		// Check whether the current device has slave devices.
		int slaveId = DeviceManager.getInstance().getStreamingDevicesByAddress(dvbs.getAddress()).size() > 0 ? 1 : 0;

		// slaveId is only a 0/1 flag: 1 when getStreamingDevicesByAddress finds any device for this address.
		// Licence errors from slave updates are appended to this text and shown in place of the
		// success message.
		String errorMsg = "ERROR in setting the new LNB Values: ";
		if (oldSettings.isUnspecifiedHost() && slaveId > 0)
			errorMsg = "ERROR updating the devices: ";

		// The master's LNB settings can also be set.
		if (newSettings.isUnspecifiedHost()) {

			// If the LNB settings have changed, then we might need to delete
			// the streaming services.
			String slaveWarningMsgMaster = "The streaming services configured in the SLAVES could be affected by this new LNB configuration.\nDo you want to delete them?";
			String removeMsg = "There are streaming services configured in this device. They will be deleted.\nDo you want to continue?";

			// Only show this popup if we are actually changing some burst or
			// polarization setting.
			if (oldSettings.isUnspecifiedHost()) {
				// If any of the tone burst or polarization settings have changed and the tuning no longer
				// matches, then we must warn the user that their services will be deleted.
				if (   (newSettings.getPolarization() != oldSettings.getPolarization()) 
					|| (newSettings.getToneBurst() != oldSettings.getToneBurst())) 
				{
					// A polarization or tone-burst change matters only when the new settings no
					// longer match the current tuning.
					if (!newSettings.matchesTuning(current)) {
						// No need to apply the LNB settings now.
						setTuning = false;
						// A refusal here returns with nothing changed, because the slaves and the
						// device are only updated further down.
						if (streams > 0) {
							ret = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
									removeMsg, 
									"LNB Settings", 
									JOptionPane.DEFAULT_OPTION, 
									JOptionPane.QUESTION_MESSAGE, 
									null,
									UiConstants.yesNoOptions, 
									UiConstants.yesNoOptions);
							streamDialogShown = true;
							if (ret != JOptionPane.YES_OPTION) {
								return;
							}
							// Remove all services from UI.
							DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
						}
						if (slaveId > 0) {
							ret = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
									slaveWarningMsgMaster, 
									"LNB Settings", 
									JOptionPane.DEFAULT_OPTION, 
									JOptionPane.QUESTION_MESSAGE, 
									null, 
									UiConstants.yesNoOptions, 
									UiConstants.yesNoOptions[1]);
							// The slave question defaults to the second option. The answer is
							// passed to applyLnbToSlaves as deleteServices.
							if (ret == JOptionPane.YES_OPTION)
								deleteServices = true;
							else
								deleteServices = false;
							clusterDialogShown = true;
						}
					}
				}
			}

			// If any of the frequency settings have changed, then we must warn
			// the user that their services will be deleted.
			if (oldSettings.isUnspecifiedHost()) {
				// Any frequency change defers tuning, whether or not the current tuning still
				// matches. It is also passed to the slaves as frequencyChanged.
				if ((newSettings.getLowFrequency() != oldSettings.getLowFrequency())
						|| (newSettings.getLoFrequency() != oldSettings.getLoFrequency())
						|| (newSettings.getHighFrequency() != oldSettings.getHighFrequency())) {
					// No need to apply the LNB settings now.
					setTuning = false;
					// The shown flags make sure each question is asked at most once when both
					// polarization and frequencies changed.
					if (streams > 0 && !streamDialogShown) {
						ret = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
								removeMsg, 
								"LNB Settings", 
								JOptionPane.DEFAULT_OPTION, 
								JOptionPane.QUESTION_MESSAGE, 
								null,
								UiConstants.yesNoOptions, 
								UiConstants.yesNoOptions);
						streamDialogShown = true;
						if (ret != JOptionPane.YES_OPTION) {
							return;
						}
						// Remove all services from UI.
						DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
					}
					if (slaveId > 0 && !clusterDialogShown) {
						ret = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
								slaveWarningMsgMaster, 
								"LNB Settings", 
								JOptionPane.DEFAULT_OPTION, 
								JOptionPane.QUESTION_MESSAGE, 
								null, 
								UiConstants.yesNoOptions, 
								UiConstants.yesNoOptions[1]);
						if (ret == JOptionPane.YES_OPTION)
							deleteServices = true;
						else
							deleteServices = false;
					}
					frequencyChanged = true;
				}
			}

			// Now apply that same LNB to the slaves too.
			if (slaveId > 0) {
				// A licence failure on the slaves does not stop the master update. It suppresses
				// the success dialog, and its message is shown after setLnbSettings.
				try {
					DeviceManager.getInstance().applyLnbToSlaves(dvbs, newSettings, deleteServices, frequencyChanged);
				} catch (LicenceException e) {
					showWarningDialog = false;
					errorMsg = errorMsg + e.getMessage();
					logger.error("ERROR in setting the new LNB Values en Slaves : " + e.getMessage());
				}
			}

			// Check that the tuning settings match. They cannot be changed immediately.
			if (!oldSettings.isUnspecifiedHost()) {
				// The device was a slave and now becomes its own master, so there is no slave
				// prompt, only a check against the current tuning.
				if (!newSettings.matchesTuning(current)) {
					setTuning = false;
					if (streams > 0 && !streamDialogShown) {
						ret = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), removeMsg,
								"LNB Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
								UiConstants.yesNoOptions, UiConstants.yesNoOptions[0]);
						if (ret != JOptionPane.YES_OPTION)
							return;
						DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
					}
				}
			}
		}

		// The device gets a master: it must use the LNB frequencies of the
		// new master.
		else if (oldSettings.isUnspecifiedHost()
				|| !((!oldSettings.isUnspecifiedHost()) && (oldSettings.getHost().equals(newSettings.getHost())))) {

			// Reached when the device had no master before or its master address changes. Only the
			// three frequencies are taken from the new master; polarization and tone burst keep
			// the user's values.
			try {
				// Get the device specified by the new host address.
				InetAddress group = InetAddress.getByName(newSettings.getHost());

				// Get the LNB settings for the new master specified by the
				// user.
				lnbSettings = dvbs.getDriver().readConfigFromAddress(group);
				// An unresolvable host, a failed fetch or a null result all show the same message
				// and return before anything is changed.
				if (lnbSettings == null)
					throw new Exception("ERROR: can't get the value of the LNBSettings of the MASTER");

				// We must use the same LNB settings as the leading device.
				newSettings.setLowFrequency(lnbSettings.getLowFrequency());
				newSettings.setLoFrequency(lnbSettings.getLoFrequency());
				newSettings.setHighFrequency(lnbSettings.getHighFrequency());
			} catch (Exception e) {
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"ERROR: can't get the value of the LNBSettings of the MASTER", "LNB Settings",
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}

			// If this device is tuned, compare its tuning with the tuning of
			// the new master.
			if ((current != null) && (current.getFrequency() != 0)) {
				try {
					// Get the device specified by the new host address.
					InetAddress newMasterAddress = InetAddress.getByName(newSettings.getHost());
					DeviceManager.getInstance();
					// The new master is looked up with 0 and then 16. If it is not found or has no
					// tuner, the exception is swallowed and newTuning stays null.
					DvbsDevice newMasterDvbs = (DvbsDevice) DeviceManager.getInstance().findDevice(newMasterAddress, 0);
					if (newMasterDvbs == null) {
						DeviceManager.getInstance();
						newMasterDvbs = (DvbsDevice) DeviceManager.getInstance().findDevice(newMasterAddress, 16);
					}
					newTuning = newMasterDvbs.getReceiver().getTuning();
				} catch (Exception e) {
					// The tuning of the new master is not available.
				}

				// A tuned new master must have the same tuning as this device; otherwise its LNB
				// settings must match the current tuning. A mismatch defers tuning and, when
				// services exist, asks before deleting them.
				if ((newTuning != null) && (newTuning.getFrequency() != 0)) {
					if (!current.isSameAs(newTuning)) {
						setTuning = false;
						showStreamDialog = streams > 0;
					}
				}
				// We have no tuning on the new MASTER, so we must check that
				// its LNB settings match the current tuning.
				else if (!lnbSettings.matchesTuning(current)) {
					setTuning = false;
					showStreamDialog = streams > 0;
				}

				// Show the warning dialog with the remove msg.
				if (showStreamDialog) {
					ret = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
							"There are streaming services configured in this device. They will be deleted.\nDo you want to continue?",
							"LNB Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
							UiConstants.yesNoOptions, UiConstants.yesNoOptions[0]);
					if (ret != JOptionPane.YES_OPTION)
						return;
					DeviceManager.getInstance().getMainWindow().streamingPanel.removeAllServices();
				}
			}
			// The tuning isn't set yet.
			else {
				// A null or zero-frequency tuning counts as untuned: tuning is deferred without
				// asking about services.
				setTuning = false;
			}

			// Checking if we are changing a MASTER with latest slaves
			Enumeration slaves;
			// The assignment only runs when slaveId > 0, because of short-circuit evaluation. Only
			// the first device is offered promotion to master; the rest of the enumeration is
			// passed on to applyLnbToGroup.
			if (slaveId > 0 && (slaves = DeviceManager.getInstance().getStreamingDevicesByAddress(dvbs.getAddress()).elements())
					.hasMoreElements()) {
				AbstractDevice dev1 = (AbstractDevice) slaves.nextElement();
				ret = JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
						"This device has SLAVE devices. Do you want " + dev1.getDisplayName()
								+ " SLAVE device change its status to MASTER?",
						"LNB Settings", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						UiConstants.yesNoOptions, UiConstants.yesNoOptions[0]);
				if (ret == JOptionPane.YES_OPTION)
					try {
						DeviceManager.getInstance();
						DeviceManager.applyLnbToGroup(dvbs, dev1, slaves, oldSettings);
					} catch (LicenceException e) {
						showWarningDialog = false;		
						errorMsg = errorMsg + e.getMessage();
						logger.error("ERROR changing one SLAVE in new MASTER : " + e.getMessage());
					}
			}
		}
		try {
			// setTuning is false whenever a tuning mismatch, a frequency change or an untuned
			// device was found above.
			DeviceManager.getInstance().setLnbSettings(newSettings, setTuning);
			// Show the collected errors of the slave updates.
			if (showWarningDialog == false) {
				// The settings were still written; this dialog replaces the success message with
				// the collected slave errors.
				JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
						errorMsg, 
						"LNB Settings",
						JOptionPane.DEFAULT_OPTION, 
						JOptionPane.ERROR_MESSAGE, 
						null, 
						UiConstants.okOptions, 
						UiConstants.okOptions[0]);
				return;
			}
			// Show the final complete settings message.
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
					"The new LNB values have been set successfully.", "LNB Settings", JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
		} catch (LicenceException e) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e.getMessage(), "LNB Settings",
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions,
					UiConstants.okOptions[0]);

		} catch (NetException e1) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), e1.getMessage(), "LNB Settings",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions,
					UiConstants.okOptions[0]);
		}
	}

	/**
	 * For a device that is its own master, one OK/Cancel prompt covers this device's services and
	 * its slaves. For a slave, only this device's services trigger a prompt. Cancel returns before
	 * applyDefaultLnb.
	 */
	private static void applyDefaultLnbSettings(SatelliteLink oldSettings) {

		AbstractDevice dvbs;
		int ret = 0;
		DeviceManager deviceManager = DeviceManager.getInstance();

		dvbs = deviceManager.getCurrentDevice();
		// Having slaves is enough to prompt, even when this device has no services of its own.
		if (oldSettings.isUnspecifiedHost() && (deviceManager.getStreamingListView().getCount() != 0
				|| deviceManager.getStreamingDevicesByAddress(dvbs.getAddress()).size() > 0)) {
			ret = JOptionPane.showOptionDialog(deviceManager.getMainWindow(),
					"All the streaming services configured in THIS device and in its SLAVES will be deleted. Do you want to continue?",
					"Setting Default LNB Settings", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null,
					UiConstants.okCancelOptions, UiConstants.okCancelOptions[0]);
			if (ret != JOptionPane.OK_OPTION) {
				return;
			}
			deviceManager.getMainWindow().streamingPanel.removeAllServices();
		}

		// For a slave, the prompt appears only when this device has services of its own.
		if (!oldSettings.isUnspecifiedHost() && (deviceManager.getStreamingListView().getCount() != 0)) {
			// Confirm the deletion of the currently configured steams.
			ret = JOptionPane.showOptionDialog(deviceManager.getMainWindow(),
					"There are streaming services configured. They will be deleted. Do you want to continue?",
					"Setting Default LNB Settings", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null,
					UiConstants.okCancelOptions, UiConstants.okCancelOptions[0]);
			if (ret != JOptionPane.OK_OPTION) {
				return;
			}
			deviceManager.getMainWindow().streamingPanel.removeAllServices();
		}

		try {
			deviceManager.applyDefaultLnb(oldSettings);
			JOptionPane.showOptionDialog(deviceManager.getMainWindow(),
					"The Default LNB values have been set successfully.", "Default LNB Settings",
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
					UiConstants.okOptions, UiConstants.okOptions[0]);
		} catch (LicenceException2 e2) {
			// A LicenceException2 is treated as fatal: after its message the application exits
			// through exitAndSave.
			JOptionPane.showOptionDialog(deviceManager.getMainWindow(), e2.getMessage(), "Licence",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
					UiConstants.okOptions, UiConstants.okOptions[0]);
			PolarPlusManagerApplication.getInstance().exitAndSave();
		} catch (LicenceException e) {
			JOptionPane.showOptionDialog(deviceManager.getMainWindow(), e.getMessage(), "Default LNB Settings",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
					UiConstants.okOptions, UiConstants.okOptions[0]);
		}
	}

    /**
     * Show the LNB settings dialog and set new settings if the user clicks the
     * "Apply" button.
     */
    @Override
	public final void actionPerformed(ActionEvent event) {

 
        LnbSettingsDialog lnbSettings = null;
        SatelliteLink oldSettings = null;
        SatelliteLink newSettings = null;

        AbstractDevice device;

        // With no current device, lnbSettings stays null and the action does nothing.
        DeviceManager deviceManager = DeviceManager.getInstance();
        
        // Get the connected receiver.
        device = deviceManager.getCurrentDevice();

        // If there is a connected device, then ...
        if (device != null) {
        	
        	// Get local LNB settings. Without them there is nothing to show.
            try {
                oldSettings = device.getDriver().readTunerConfig();
            } catch (NetException e) {
                logger.error("ERROR getting the LNB Configuration: " + e.getMessage());
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                        "Error getting the LNB Settings: " + e.getMessage(),
                        "LNB Settings",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        UiConstants.okOptions,
                        UiConstants.okOptions[0]);
                return;
            }

            // For a master, the dialog uses only the local settings. For a slave, the master's
            // settings are fetched too; any failure leaves lnbSettings null, so no dialog follows.
            if (oldSettings.isUnspecifiedHost()) {

                // Create the dialog with the local LNB settings.
                lnbSettings = new LnbSettingsDialog(DeviceManager.getInstance().getMainWindow(), oldSettings);
            } else {

                try {

                    // Get the address of the master and use that to get the
                    // lnb settings.
                    InetAddress group = InetAddress.getByName(oldSettings.getHost());

                    // Get the LNB configuration for the master.
                    SatelliteLink tmpSettings = device.getDriver().readConfigFromAddress(group);

                    // Create the dialog with the local and the master LNB
                    // settings.
                    lnbSettings = new LnbSettingsDialog(DeviceManager.getInstance().getMainWindow(), oldSettings, tmpSettings);
                } catch (LicenceException2 e) {
                    
                    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
                            e.getMessage(), 
                            "Licence",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE, 
                            null, 
                            UiConstants.okOptions, 
                            UiConstants.okOptions[0]);
                    PolarPlusManagerApplication.getInstance().exitAndSave();
                } catch (NetException e) {
                    logger.error("ERROR getting the Master LNB Configuration: " + e.getMessage());
                    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
                            "Error getting the Master LNB Settings: " + e.getMessage(), 
                            "Master LNB Settings",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.WARNING_MESSAGE, 
                            null, 
                            UiConstants.okOptions, 
                            UiConstants.okOptions[0]);
                } catch (Exception e) {
                    logger.error("ERROR getting the Master LNB Configuration: " + e.getMessage());
                    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), 
                            "General error getting the Master LNB Settings.", 
                            "Master LNB Settings",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.WARNING_MESSAGE, 
                            null, 
                            UiConstants.okOptions, 
                            UiConstants.okOptions[0]);
                }
            }
        }

		// If the dialog was created then show it and apply the user's choice.
		if (lnbSettings != null) {
			lnbSettings.setVisible(true);
            int result = lnbSettings.getResult();
            // Only 100 and 200 change anything; any other result leaves the settings untouched.
            switch (result) {
                case 100:

                    // Get the new satellite settings.
                    newSettings = lnbSettings.getLnbSettings();
                    applyLnbSettings(oldSettings, newSettings); // Set the new LNB settings.
                    break;

                case 200:
                    applyDefaultLnbSettings(oldSettings);
                    break;
                default:
            }
        }
    }
}
