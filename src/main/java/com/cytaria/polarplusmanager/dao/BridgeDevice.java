package com.cytaria.polarplusmanager.dao;

import zenraro.NetException;
import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceController;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;

import com.cytaria.polarplusmanager.LicenceCodeException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.bridge.BridgeManager;
import com.cytaria.polarplusmanager.notification.ByteNotification;
import com.cytaria.polarplusmanager.notification.FlagNotification;
import com.cytaria.polarplusmanager.notification.KindNotification;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * Bridge Device class
 */
public class BridgeDevice extends AbstractDevice
{
    /** Output Format mode supported */
    private byte outputFormat = -1;

    /** Current active Multiplexing mode for this device */
    private byte multiplexMode = -1;

    /** Bridge Configuration */
    private BridgeConfig bridgeConfig = null;

    /**
    * Constructor
    */
    public BridgeDevice()
    {
        // This matches the fallback used by setName for a null name.
        name = "BRIDGE Device";
        setup = new DeviceSlot();
    }

    /**
    * Send the notification event to all its observers.
    * Is called when the configuration of the format mode changed
    */
    private void notifyOutputFormatChanged()
    {
        FlagNotification note = new FlagNotification(outputFormat);
        setChanged();
        notifyObservers(note);
    }

    /**
    * Send a notification (event)
    * to all its observers, is called when the active
    * multiplexing mode changed
    */
    private void fireActiveChanged()
    {
        /* Notificate action to the GUI */
        ByteNotification notification = new ByteNotification(multiplexMode);

        // Observers are only notified after setChanged, so these two calls must stay in this
        // order.
        setChanged();

        notifyObservers(notification);
    }

    /**
    * Send the notification event to all its observers in case the mode
    * of the Bridge configuration changes.
    */
    private void fireNameFormatChanged()
    {
        /* Notificate action to the GUI */
        KindNotification notification = new KindNotification(bridgeConfig.getMode());

        setChanged();

        notifyObservers(notification);
    }

    /**
     * Based on this device information, creates the manager for the driver
     * @param pIdDriver Id of the driver
     * @return Driver created
     * @throws NoPermissionException If user not have privileges to use this configuration
     * @throws LicenceException2 If the manager can not be created
     */
    @Override
    protected DeviceController createDriver(final int pIdDriver)
        throws NoPermissionException, LicenceException2
    {
    	return (new BridgeManager(
    	            this,
    	            pIdDriver));
    }

    /**
     * Get option of hardware
     * @return the bridge device type
     */
    @Override
    public byte getDeviceType()
    {
        return(6);
    }


    /**
    * Set the Station Name, and if the name is null give a default value
    */
    @Override
    public void setName(String name)
    {
        // A null name is replaced here, so this setter never passes null to the superclass.
        if (name == null)
        {
            name = "BRIDGE Device";
        }

        super.setName(name);
    }


    /**
    * Clear the configuration to set all values with their default one
    */
    @Override
    public final void resetSetup()
    {
        setup = new DeviceSlot((byte) 1);
    }

    /**
    * Get the Multiplexing Mode current active mode.
    */
    public final byte getMultiplexMode()
    {
        return multiplexMode;
    }

    /**
    * Set the Multiplexing Mode as active output. And send a notification
    * if the mode is really different to the selected, updating the GUI.
    */
    public final void setMultiplexMode(byte mode)
    {
        // Observers are notified only on a real change, so setting the current value is silent.
        // Because the field starts at -1, the first set to any other value always notifies.
        if (multiplexMode != mode)
        {
            multiplexMode = mode;

            /* Notification */
            fireActiveChanged();
        }
    }

    /**
    * Get the Current Output Format Mode
    */
    public final byte getOutputFormat()
    {
        return outputFormat;
    }

    /**
    * Set the Output Format Mode as active. And notify the GUI of the
    * change if the selected differs from the active one.
    */
    public final void setOutputFormat(byte format)
    {
        if (outputFormat != format)
        {
            outputFormat = format;

            /* Notificate action to the GUI */
            notifyOutputFormatChanged();
        }
    }

    /** Set Multiplexing mode of Hardware
    * @param mode New mode
    * @throws LicenceException If any error occurs
    */
    public final void setMultiplexing(byte mode) throws LicenceException
    {
        try
        {
            // This requires loadBridgeConfig to have run. When the mode is unchanged nothing is
            // applied and nothing is notified.
            if(bridgeConfig.getMode() != mode)
            {
                bridgeConfig.setMode(mode);
                // Mode 2 caps the program number at 50000000. Other modes cap it at 25000000 and
                // reset any slot other than -1 to 0, matching the rule in fetchConfig.
                if(mode == 2)
                {
                    if(bridgeConfig.getProgramNumber() > 50000000)
                    {
                        bridgeConfig.setProgramNumber(50000000);
                    }
                }
                else
                {
                    if(bridgeConfig.getProgramNumber() > 25000000)
                    {
                        bridgeConfig.setProgramNumber(25000000);
                    }
                    if(bridgeConfig.getSlot() != -1)
                    {
                        bridgeConfig.setSlot((byte) 0);
                    }
                }

                ((BridgeManager)driver).applyConfiguration(
                    bridgeConfig,
                    getNameFormat().getValue(),
                    getAddress(),
                    null);

                /* Notification for the GUI */
                fireNameFormatChanged();
            }
        }
        catch(LicenceException ne)
        {
            /* Correct the mode in case of error */
            bridgeConfig.setMode((byte) 2);

            // On failure only the mode is reset to 2. A capped program number or reset slot is not
            // restored.
            LOGGER.error("ERROR!! Setting the Multiplexing Mode in the device: " + ne.toString());

            throw(new LicenceException(
                "ERROR!! Setting the Multiplexing Mode in the device: "
                + ne.getMessage()));
        }
        catch(Exception e)
        {
            /* Correct the mode in case of error */
            bridgeConfig.setMode((byte) 2);

            LOGGER.error("General error setting the Multiplexing Mode in the device: " + e.toString());

            throw(new LicenceException(
                "General error setting the Multiplexing Mode in the device."));
        }
    }

    /**
    * Function that copies from one BridgeDevice object to this one.
    *
    * @param source The origin of the data to copy from.
    */
    @Override
    public final void copyFrom(final AbstractDevice source)
    {
        super.copyFrom(source);

        // The source must be a BridgeDevice. Otherwise the cast throws after super.copyFrom has
        // already copied the common fields.
        BridgeDevice other = ((BridgeDevice)source);

        /* Copy specific parameters */
        setMultiplexMode(other.getMultiplexMode());
        // Copying through the setters means observers fire only for values that actually differ.
        setOutputFormat(other.getOutputFormat());
    }

    /**
    * Load Bridge configuration in the internal variable.
    */
    public final void loadBridgeConfig() throws NetException
    {
        BridgeManager manager = (BridgeManager)driver;

        bridgeConfig = manager.getConfiguration(
            getNameFormat().getValue());

        // The slot state is only read for slots other than -1 and 0. In those two cases the flags
        // from the fetched configuration are kept.
        if(bridgeConfig.getSlot() != -1
           && bridgeConfig.getSlot() != 0)
        {
            byte flags = manager.getSlotState();
            bridgeConfig.setFlags(flags);
        }

        try
        {
            // Failures other than NetException are ignored, and the setup type is then left
            // unchanged.
            byte rights = manager.getRights();

            /* Unknown rights default to 3 */
            if(rights == -1)
            {
                rights = (byte)3;
            }
            ((DeviceSlot)setup).setType2(rights);
        }
        catch(NetException e)
        {
            throw(e);
        }
        catch(Exception e)
        {
        }
    }

    /**
    * Get the local variable that holds the Bridge configuration
    */
    public final void loadConfiguration() throws NetException
    {
        loadBridgeConfig();
    }

    public final void setMuxMode(byte mode) throws LicenceException
    {
        setMultiplexing(mode);
    }

    public final BridgeConfig getBridgeConfig()
    {
        return(bridgeConfig);
    }

    /**
    * Apply the given configuration to the bridge and keep a copy of it.
    *
    * @param config The configuration received.
    * @param dialog The progress dialog that takes care of the GUI
    *
    * @throws LicenceException If fails for any reason.
    * @throws UserActionAbortException If aborted by the user.
    */
    public final void applyConfig(BridgeConfig config, ProgressDialog dialog)
        throws LicenceException, UserActionAbortException
    {
        // The modes must be compared before copyFrom, because after the copy they are always
        // equal.
        boolean nameFormatChanged = (bridgeConfig.getMode() != config.getMode());
        // The local copy is updated before applying. If applyConfiguration throws, bridgeConfig
        // still holds the new values.
        bridgeConfig.copyFrom(config);

        ((BridgeManager)driver).applyConfiguration(
            config,
            getNameFormat().getValue(),
            getAddress(),
            dialog);

        if(nameFormatChanged == true)
        {
            this.fireNameFormatChanged();
        }
    }

    /**
    * Set the bandwidth of the streaming at the Bridge.
    *
    * @param bandwidth The new bandwidth
    *
    * @throws LicenceException if fails for any reason
    */
    public final void setStreamMode(int bandwidth) throws LicenceException
    {
        try
        {
            // The new bandwidth is stored locally first. If the user aborts, the exception is
            // swallowed and the local value is not rolled back.
            bridgeConfig.setBandwidth(bandwidth);

            /* Update the server configuration */
            ((BridgeManager)driver).applyConfiguration(
                bridgeConfig,
                getNameFormat().getValue(),
                getAddress(),
                null);
        }
        catch(UserActionAbortException e)
        {
            /* The action has been aborted by the user. */
        }
    }

    /**
    * Disables the streaming at the Multiplexer.
    *
    * @throws LicenceException if fails for any reason
    */
    public final void disableStreamMode() throws LicenceException
    {
        try
        {
            // A bandwidth of 0 disables streaming. As in setStreamMode, an abort leaves the local
            // value at 0.
            bridgeConfig.setBandwidth(0);

            /* Update the server configuration */
            ((BridgeManager)driver).applyConfiguration(
                bridgeConfig,
                getNameFormat().getValue(),
                getAddress(),
                null);
        }
        catch(UserActionAbortException e)
        {
            /* The action has been aborted by the user. */
        }
    }

    /**
    * Returns a vector with all the streaming services at this device.
    *
    * @return The vector with the information of the services
    *
    * @throws LicenceCodeException if fails to get the information from the device
    */
    @Override
    public final Vector getAllStreaming() throws LicenceCodeException
    {
        try
        {
            // The configuration is refreshed before loading services, so bridgeConfig matches what
            // the device reports.
            bridgeConfig =
                 ((BridgeManager)driver).getConfiguration(getNameFormat().getValue());

            return (((BridgeManager)driver).loadStreamingServices(bridgeConfig.getMode(),
                                                         getNameFormat().getValue(),
                                                         getDeviceType()));
        }
        catch(Exception e)
        {
            LOGGER.error("Error getting all streaming", e);
            throw(new LicenceCodeException("Error getting all streaming"));
        }
    }

    /**
    * Sets the bandwidth of the bridge to zero, removing all services.
    *
    * @throws LicenceException If fails for any reason.
    */
    @Override
    public final void deleteAllServices() throws LicenceException
    {
        try
        {
            bridgeConfig.setBandwidth(0);

            /* Update the server configuration */
            ((BridgeManager)driver).applyConfiguration(
                bridgeConfig,
                getNameFormat().getValue(),
                getAddress(),
                null);

            LOGGER.info("Deleted all Services");
        }
        catch(Exception e)
        {
            LOGGER.error("Error removing ALL Services.", e);

            throw(new LicenceException("Error removing all services"));
        }
    }

    /**
     * Apply all settings to services, and stop them if configuration so indicate
     * @param services Services to apply
     * @throws UserActionAbortException If user pressed abort
     * @throws LicenceException If impossible to apply any of the configurations
     */
    @Override
    public final void applySettings(final Vector services, final ProgressDialog progressDialog)
        throws UserActionAbortException, LicenceException
    {
        if(progressDialog != null && !services.isEmpty())
        {
            // This is a float division before scaling. For example, 3 services give 95 / 3 =
            // 31.67 and a scale of 0.3167.
            float partial = 95.0f / services.size() / 100.0f;
            progressDialog.setScale(partial);
        }

        String errors = "";

        boolean reinit = false;
        for(Iterator it = services.iterator(); it.hasNext();)
        {
            BaseStream stream = (BaseStream)it.next();

            /* Notify progress */
            if(progressDialog != null)
            {
                progressDialog.reportProgress(
                    "Setting " + stream.getDescription(),
                    10.0f);
            }

            /* Services with mode 0 are skipped */
            if (stream.getMode() != 0)
            {
                // The flag is reset for every stream, so only mode 1 streams are stopped after
                // being applied.
                reinit = stream.getMode() == 1;

                /* Try applying the configuration */
                try
                {
                    setService(stream, progressDialog);
                }
                catch(LicenceException e)
                {
                    errors += "ERROR in " + stream.getDescription()
                              + ": " + e.getMessage() + "\n";
                    LOGGER.error(new StringBuilder("ERROR in ")
                    .append(stream.getDescription()).append(":")
                    .append(e.toString()).toString());

                    // A service that fails to apply is deleted from the device, ignoring errors,
                    // and removed from the caller's vector. The list view update below then only
                    // shows the remaining services.
                    try
                    {
                        // Delete the service
                        deleteService(stream);
                    }
                    catch(Exception ex)
                    {
                        // Ignore
                    }

                    /* Remove the service from the list,
                       if impossible apply configuration */
                    it.remove();

                    continue;
                }

                // A failure to stop is recorded, but the service stays in the list.
                if (reinit)
                {
                    try
                    {
                        stopService(stream);
                    }
                    catch(LicenceException e)
                    {
                        errors += "ERROR in " + stream.getDescription()
                                  + ": " + e.getMessage() + "\n";
                        LOGGER.error(new StringBuilder("ERROR in ")
                        .append(stream.getDescription()).append(":")
                        .append(e.toString()).toString());
                    }
                }
            }
        }

        /* Update the items in the streaming list */
        DeviceManager.getInstance().getStreamingListView().setServices(services);

        /* Throw Licence Exception if needed */
        if(errors.equals("") != true)
        {
            throw(new LicenceException(errors));
        }
    }

    /**
     * Apply all new services, same as applySettings.
     *
     * @param services Vector with all values to apply
     * @param progressDialog Progress of operation
     * @throws UserActionAbortException If user pressed abort button
     * @throws LicenceException If fails to apply for any reason
     */
    @Override
    public final void applyServices(final Vector services, final ProgressDialog progressDialog)
        throws UserActionAbortException, LicenceException
    {
    	applySettings(services, progressDialog);
    }


    /**
    * Switch the input of the Bridge and update the flags of the
    * configuration with the new state.
    *
    * @param newSlot The new value to set.
    *
    * @throws LicenceException If any error occurs.
    */
    public final void switchInput(final byte newSlot) throws LicenceException
    {
        try
        {
            ((BridgeManager)driver).setOutputMode(newSlot, getNameFormat().getValue());

            /* The new state must be requested
               as it might not reflect what was asked to the bridge */
            byte flags = ((BridgeManager)driver).getSlotState();
            bridgeConfig.setFlags(flags);
        }
        catch(NetException ne)
        {
            LOGGER.error("ERROR!! To switch the Input in a BRIDGE:" + ne.toString());

            throw(new LicenceException(
                "ERROR!! to switch the Input in a BRIDGE : "
                + ne.getMessage()));
        }
        catch(Exception e)
        {
            LOGGER.error("General error to switch the Input in a BRIDGE:" + e.toString());

            throw(new LicenceException(
                "General error to switch the Input in a BRIDGE."));
        }
    }


    /**
    * Get the active input of the bridge
    *
    * @return Slot active at this bridge
    * @throws LicenceException If any error occurs
    */
    public final byte getActiveInput() throws LicenceException
    {
        try
        {
            return ((BridgeManager)driver).getSlotState();
        }
        catch(NetException e)
        {
            LOGGER.error("ERROR!! getting active input in bridge with redundancy.", e);

            throw(new LicenceException(
                "ERROR!! getting active input in a BRIDGE : "
                + e.getMessage()));
        }
        catch(Exception e)
        {
            LOGGER.error("General error getting active input in a BRIDGE with redundancy.", e);

            throw(new LicenceException(
                "General error getting active input in a BRIDGE with redundancy."));
        }
    }

    /**
    * Function get supported format at Bridge
    * @param deluxe True if is deluxe
    * @return List of supported format
    */
    @Override
    public Vector getSupportedFormats(final boolean deluxe)
    {
        Vector result = new Vector(0);

        // Deluxe offers both formats. Otherwise the secondary unit decides which single format is
        // offered.
        if(deluxe == true)
        {
            result.add("bin");
            result.add("ofx");
        }
        else
        {
            if(secondaryUnit == null || secondaryUnit.isDeluxe() == false)
            {
                result.add("bin");
            }
            else
            {
                result.add("ofx");
            }
        }

        return result;
    }

    /**
     * This only validates the file path. It throws on any mismatch and otherwise does nothing.
     */
    @Override
    public void configure(final String file, final boolean deluxe)
        throws LicenceException
    {
        // Firmware managing
        String format = file.substring(file.lastIndexOf(".") + 1);

        if(secondaryUnit == null || secondaryUnit.isDeluxe() == false)
        {
            // Without a deluxe secondary unit, only bin or ofx is accepted, and ofx also requires
            // deluxe to be true.
            if(format.equals("bin") == false
               && format.equals("ofx") == false)
            {
                throw(new LicenceException("The selected file ("
                                     + file
                                     + ") is an invalid firmware file."));
            }
            else
            {
                if(format.equals("ofx") == true
                    && deluxe == false)
                {
                    throw(new LicenceException(
                        "You can not upload standard device with deluxe firmware."));
                }
            }
        }
        else
        {
            // With a deluxe secondary unit and deluxe set, bin or ofx is accepted. Without deluxe,
            // only ofx is accepted.
            if(deluxe == true)
            {
                if(format.equals("bin") == false
                   && format.equals("ofx") == false)
                {
                    throw(new LicenceException("The selected file ("
                                         + file
                                         + ") is an invalid firmware file for the selected device."));
                }
            }
            else
            {
                if(format.equals("ofx")
                   == false)
                {
                    throw(new LicenceException(
                        "The selected file ("
                        + file
                        + ") is an invalid deluxe firmware file."));
                }

            }
        }

        // The file name must contain "etherbridge" (case-sensitive), and this is checked after the
        // extension rules. If the path has no File.separator, the whole path is searched.
        String name = file.substring(file.lastIndexOf(File.separator) + 1);
        if(name.indexOf("etherbridge") == -1)
        {
            throw(new LicenceException(
                "The selected file ("
                + file
                + ") is an invalid firmware file for the selected device."));
        }
    }

}
