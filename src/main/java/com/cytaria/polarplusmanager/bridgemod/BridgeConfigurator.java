package com.cytaria.polarplusmanager.bridgemod;

import zenraro.NetException;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.UserActionAbortException;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.bridge.BridgeManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;

import java.net.InetAddress;

/**
* Manager for the Bridge/Multiplexer device.
* It can load and apply the bridge configuration.
*/
public final class BridgeConfigurator extends BridgeManager
{
    /**
    * Constructor: Passes the information to the super class.
    *
    * @param unit The device this manager associates to.
    *
    * @param idPrimary Id of the driver.
    *
    * @throws NoPermissionException If missing any permit.
    *
    * @throws LicenceException2 If the super class fails to create the manager.
    */
    public BridgeConfigurator(AbstractDevice unit, int idPrimary)
        throws NoPermissionException, LicenceException2
    {
        super(unit, idPrimary);
    }

    /**
    * Apply the given configuration to the MultiplexBridge.
    *
    * @param config The configuration for the bridge.
    * @param stationName The name of the bridge.
    * @param address The address of the bridge in the network.
    * @param dialog Progress dialog to report to, may be null.
    *
    * @throws LicenceException If fails to apply the configuration.
    * @throws UserActionAbortException If the user aborts the operation.
    */
    @Override
    public final void applyConfiguration(final BridgeConfig config,
                                         final String stationName,
                                         final InetAddress address,
                                         ProgressDialog dialog)
                                                 throws LicenceException,
                                                 UserActionAbortException
    {
        try
        {
            /* Init Configuration */
            if(dialog != null)
            {
                dialog.reportProgress("Init Configuration...", 10.0f);
            }

            /* Apply Configuration */
            if(dialog != null)
            {
                // Both messages report the same progress. Only the text depends on whether the
                // program number is 0.
                if(config.getProgramNumber() == 0)
                {
                    dialog.reportProgress("Calculating bit rate...", 40.0f);
                }
                else
                {
                    dialog.reportProgress("Set New Configuration...", 40.0f);
                }
            }
            // The config must be a MultiplexBridgeConfig. Otherwise the cast fails and the caller
            // gets the generic LicenceException below.
            newDriver.applyTo((MultiplexBridgeConfig)config, address);

            /* Finish */
            if(dialog != null)
            {
                dialog.reportProgress("Finish..", 47.0f);
            }
        }
        catch(UserActionAbortException e)
        {
            // An abort is rethrown as it is, so the general handler below does not turn it into a
            // LicenceException.
            throw(e);
        }
        catch(NetException e)
        {
            // A NetException keeps its message. Any other exception is replaced by a generic
            // message, and its cause is dropped.
            throw(new LicenceException(e.getMessage()));
        }
        catch(Exception e)
        {
            throw(new LicenceException("General Error setting the configuration of the Bridge."));
        }
    }

    /**
    * Fetch the configuration from the bridge.
    */
    private MultiplexBridgeConfig fetchConfig() throws NetException
    {
        MultiplexBridgeConfig config;

        try
        {
            config = newDriver.getConfig();
            // When the device reports no address, the driver's device address is filled in, so
            // callers get a non-null address whenever the driver has one.
            if(config.getAddress() == null)
            {
                config.setAddress(newDriver.getDeviceAddress());
            }

            // The slot is kept only in mode 2 or when it is -1. In every other case it is forced
            // to 0, the same rule setMultiplexing applies.
            if(config.getMode() == 2
               || config.getSlot() == -1)
            {
            }
            else
            {
                config.setSlot((byte) 0);
            }
        }
        catch(NetException ne)
        {
            throw(ne);
        }
        catch (Exception e)
        {
            throw(new NetException("General Error getting the configuration of the Bridge"));
        }

        return(config);
    }

    /**
    * Fetch and return the configuration currently at the bridge.
    *
    * @param ip The ip address of the bridge.
    *
    * @throws NetException if any error occurs
    */
    @Override
    public final BridgeConfig getConfiguration(final String ip)
        throws NetException
    {
        return(fetchConfig());
    }
}
