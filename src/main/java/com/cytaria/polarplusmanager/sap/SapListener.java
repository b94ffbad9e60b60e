package com.cytaria.polarplusmanager.sap;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

import java.util.Iterator;
import java.util.Vector;

/**
 * Adds the Vector of Devices connected to the SAP to the BaseAnnouncementThread.
 */
public abstract class SapListener extends BaseAnnouncementThread {

    // reference to the Vector of Devices connected to the SAP
    protected Vector devices = new Vector(0);

    // *************************************************************************************************************
    // Constructors
    // *************************************************************************************************************
    //
    public SapListener(SapDiscovery queue) {
        super(queue);
    }

    // *************************************************************************************************************
    // Add Device to the Vector of Devices connected
    // *************************************************************************************************************
    //
    public final void addDevice(AbstractDevice device) {
        // Duplicates are not checked; the same device can be added twice.
        devices.add(device);
    }

    // *************************************************************************************************************
    // Remove Device from the Vector of Devices connected
    // *************************************************************************************************************
    //
    public void removeDevice(AbstractDevice device) {
        // Removes only the first match by equals; a device added twice stays once.
        devices.remove(device);
    }

    // *************************************************************************************************************
    // contains the Vectors the device
    // *************************************************************************************************************
    //
    public final boolean containsDevice(AbstractDevice device) {
        // Uses Device.equals, not identity.
        return devices.contains(device);
    }

    // *************************************************************************************************************
    // get the devices count
    // *************************************************************************************************************
    //
    public final int deviceCount() {
        return devices.size();
    }

    // *************************************************************************************************************
    // key of the listener: its source name, so one listener serves one type, address and port
    // *************************************************************************************************************
    //
    public final String getKey() {
        return getSourceName();
    }

    // *************************************************************************************************************
    // set devices status
    // *************************************************************************************************************
    //
    protected final void setDeviceStatus(byte status) {
        // Vector locks each call, but not the whole iteration; the loop runs over a copy so that
        // changes made meanwhile by other threads do not disturb it.
        Iterator it = new Vector(devices).iterator();
        while (it.hasNext()) {
            // Each device is handled in its own try, so one failing device is logged and the rest
            // still get the status.
            try {
                AbstractDevice device = (AbstractDevice) it.next();
                device.setStatus(status);
            } catch (Exception e) {
                LOGGER.error("TCP SAP Listener error setting status to devices == ", e);
            }
        }
    }
}
