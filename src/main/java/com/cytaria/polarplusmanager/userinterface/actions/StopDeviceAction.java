/*
 * Base for actions that stop the current device's driver; subclasses supply only a label and an
 * icon. It refuses when no device is configured or when the device's routing entry belongs to an
 * active cluster. Otherwise it calls the driver's stop when the device status is non-zero. The
 * outcome is logged under a mode name of Encryption or Decryption.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.FirmwareDevice;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Stops a device.
 */
abstract public class StopDeviceAction extends BaseManagerAction
{
    public StopDeviceAction(String text, Icon image)
    {
        super(text, image);
    }

    public void actionPerformed(final ActionEvent e)
    {
        // Obtain the device (driver)
        final FirmwareDevice dev = (FirmwareDevice) DeviceManager.getInstance().getCurrentDevice();
        // The default mode name used in log and dialog text. Device type 9 switches it to
        // Decryption.
        String modeName = "Encryption";
        RoutingTable rt = null;

        // If not any detected...
        if (dev == null)
        {
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "There isn't any device configured !!", "Stop", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
            return;
        }

        // Without network settings there is no routing entry to look up, so the cluster guard is
        // skipped.
        if (dev.getNetworkSettings() != null)
        {
            rt = DeviceManager.getInstance().findServiceByKey(dev.getNetworkSettings());
            // A device whose routing entry is part of an active cluster must not be stopped on its
            // own, so the user is told to stop the cluster first.
            if (DeviceManager.getInstance().isServiceInCluster(rt))
            {
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This device is into a Group that belongs to a Active Cluster.\nPlease, stop the cluster before.", "Stop", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                return;
            }
        }
        
        if(dev.getDeviceType() == 9) modeName = "Decryption";
        
        try
        {
        	// Fetches the current device again rather than reusing dev. Both come from
        	// getCurrentDevice and are cast to FirmwareDevice.
        	FirmwareDevice fwd = (FirmwareDevice)DeviceManager.getInstance().getCurrentDevice();
        	
        	// A status of 0 skips the stop call, but the Stopped message is still logged below.
        	if( fwd.getStatus() != 0)
        	{
        		fwd.getDriver().stop();
        	}

            logger.info(modeName + " " + "Stopped");
        }
        catch (NetException ne)
        {
            // NetException and any other exception are reported the same way: logged with
            // toString, and shown with getMessage under a title such as Stop Decryption for type
            // 9.
            logger.error("Error stopping the " + modeName + ": " + ne.toString());
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Error stopping the " + modeName + ": " + ne.getMessage(), "Stop" + " " + modeName, JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
        catch (Exception ex)
        {
            logger.error("Error stopping the " + modeName + ": " + ex.toString());
            JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "Error stopping the " + modeName + ": " + ex.getMessage(), "Stop" + " " + modeName, JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
        
    }
}
