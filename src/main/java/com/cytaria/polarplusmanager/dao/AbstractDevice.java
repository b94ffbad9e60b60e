package com.cytaria.polarplusmanager.dao;

import zenraro.NetException;
import zenraro.application.user.AddressConfig;
import zenraro.application.user.BaseStream;
import zenraro.application.user.DelayedTask;
import zenraro.application.user.DeviceController;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.UserActionAbortException;
import zenraro.driver.applevel.FirmwareUploader;

import com.cytaria.polarplusmanager.LicenceCodeException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.notification.AddressNotification;
import com.cytaria.polarplusmanager.notification.BooleanNotification;
import com.cytaria.polarplusmanager.notification.CodeNotification;
import com.cytaria.polarplusmanager.notification.CommandNotification;
import com.cytaria.polarplusmanager.notification.ConfigNotification;
import com.cytaria.polarplusmanager.notification.ConnectNotification;
import com.cytaria.polarplusmanager.notification.NameNotification;
import com.cytaria.polarplusmanager.notification.ProfileNotification;
import com.cytaria.polarplusmanager.notification.SessionNotification;
import com.cytaria.polarplusmanager.notification.TimestampNotification;
import com.cytaria.polarplusmanager.notification.UserNotification;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Device.
 *
 * @see Observable
 * @see Observer
 * @see TraceLog
 */
public abstract class AbstractDevice extends Observable implements Observer,
        TraceLog {

    /** Vector container */
    protected Vector serviceList = new Vector(0);

    /** MAC address of the device */
    protected byte[] macAddress = new byte[6];

    /** slot 1 */
    protected DeviceId primaryUnit = null;

    /** slot 2 */
    protected DeviceId secondaryUnit = null;

    /** Device Name */
    protected String name = "Device";

    /** List of device addresses */
    protected Vector addresses = new Vector(0);

    /** receive buffer size */
    protected int bufferSize = 16 * 1024;

    /** indicates if the entry is active or not. */
    protected boolean active = false;

    /** TimeStamp for last update */
    protected long timestamp = 0;

    /** status */
    protected byte status = -1;

    /** name format */
    protected NameValuePair nameFormat = new NameValuePair(" - ", "");

    /** Reference to options */
    protected Options setup = null;

    /** maximum retries */
    protected int maxRetries = 3;

    /** stores the current configured Services in a Map. Usefull when you need to get a spcial service */
    protected Hashtable servicesByName = new Hashtable(0);

    /** IP address */
    protected InetAddress ipAddress = null;

    /** network settings */
    protected TimedKey networkSettings = null;

    /**
     * Plain flag. Unlike active, a change here sends no notification.
     */
    protected boolean enabled = false;

    /** Driver */
    protected DeviceController driver = null;

    /** session */
    protected DelayedTask session = null;

    /** initialized */
    protected boolean initialized = false;

    /** RPC port of the device */
    protected int port = 16384;

    /**
     * Constructs new <code> AbstractDevice <code>.
     */
    protected AbstractDevice() {
    }

    /**
     * Notify observers the name has changed.
     */
    private void fireNameChanged() {

        NameNotification name = new NameNotification(this.name);
        // Observable only delivers notifyObservers after setChanged has been called. Every fire
        // method here relies on this pair staying in this order.
        setChanged();
        notifyObservers(name);
    }

    /**
     * Notify observers the address has changed.
     *
     * @param node new address
     */
    private void fireAddressChanged(InetAddress node) {

        ConnectNotification address = new ConnectNotification(node);
        setChanged();
        notifyObservers(address);
    }

    /**
     * Notify observers the active state has changed.
     */
    private void fireActiveChanged() {

        BooleanNotification mode = new BooleanNotification(active);
        setChanged();
        notifyObservers(mode);
    }

    /**
     * Notify observers the name format has changed.
     */
    private void fireNameFormatChanged() {

        ConfigNotification nameFormat = new ConfigNotification(this.nameFormat);
        setChanged();
        notifyObservers(nameFormat);
    }

    /**
     * Notify observers the timestamp has changed.
     */
    protected final void fireTimestampChanged() {

        TimestampNotification timestamp = new TimestampNotification(
                this.timestamp);
        setChanged();
        notifyObservers(timestamp);
    }

    /**
     * Notify observers the status has changed.
     */
    private void fireStatusChanged() {

        CodeNotification status = new CodeNotification(this.status);
        setChanged();
        notifyObservers(status);
    }

    /**
     * Notify observers a new service has been added.
     *
     * @param service added service
     */
    protected final void fireServiceAdded(StreamInfo service) {

        UserNotification nameUpdate = new UserNotification(service);
        setChanged();
        notifyObservers(nameUpdate);
    }

    /**
     * Notify observers a new service has been removed.
     *
     * @param service removed service
     */
    private void fireServiceRemoved(StreamInfo service) {

        ProfileNotification nameUpdate = new ProfileNotification(service);
        setChanged();
        notifyObservers(nameUpdate);
    }

    /**
     * Notify observers the ip has changed.
     */
    private void fireIpChanged() {

        AddressNotification address = new AddressNotification(ipAddress);
        setChanged();
        notifyObservers(address);
    }

    /**
     * Notify the observers the setup has changed.
     */
    private void fireSetupChanged() {

        CommandNotification setup = new CommandNotification(this.setup);
        setChanged();
        notifyObservers(setup);
    }

    /**
     * Notify the observers the network settings has changed.
     */
    private void fireNetworkSettingsChanged() {

        SessionNotification netsettings = new SessionNotification(networkSettings);
        setChanged();
        notifyObservers(netsettings);
    }

    /**
     * Returns the Driver for this <code>Device</code>.
     *
     * @param level access level
     *
     * @return controller service controller.
     *
     * @exception NoPermissionException if the driver may not be created
     * @exception LicenceException2 if the driver may not be created
     */
    protected abstract DeviceController createDriver(int level)
            throws NoPermissionException, LicenceException2;

    /**
     * Returns the MAC address.
     *
     * @return MAC address.
     */
    public final byte[] getMacAddress() {
        return macAddress;
    }

    /**
     * Returns receiver ID for primary slot.
     *
     * @return primary slot receiver ID.
     */
    public final DeviceId getPrimaryUnit() {
        return primaryUnit;
    }

    /**
     * Sets the primary slot.
     *
     * @param primaryUnit primary slot.
     */
    public final void setPrimaryUnit(DeviceId primaryUnit) {

        // A null argument is ignored, so once a slot is set it cannot be cleared through this
        // setter.
        if (primaryUnit != null) {
            this.primaryUnit = primaryUnit;
        }
    }

    /**
     * Returns receiver ID for secondary slot.
     *
     * @return secondary slot receiver ID.
     */
    public final DeviceId getSecondaryUnit() {
        return secondaryUnit;
    }

    /**
     * Sets the secondary slot.
     *
     * @param secondaryUnit secondary slot.
     */
    public final void setSecondaryUnit(DeviceId secondaryUnit) {

        if (secondaryUnit != null) {
            this.secondaryUnit = secondaryUnit;
        }
    }

    /**
     * Is the device connected
     */
    public final boolean isConnected() {
        // A missing primary unit counts as not connected, and so does one whose device address is
        // zero.
        return ((primaryUnit != null) && (primaryUnit.getDeviceAddress() != 0x00));
    }

    /**
     * Returns the device name.
     *
     * @return Device name
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the device display name.
     *
     * @return Display Device name
     */
    public final String getDisplayName() {

        String group = null;

        if ((group = getGroup()) != null) {
            // Skips the "<*" + group + "*>" prefix. For "<*North*>Tx1" the group is "North" (5
            // characters), so the display name starts at index 9 and gives "Tx1".
            return name.substring(group.length() + 4);
        } else {
            return name;
        }
    }

    /**
     * Returns the device group if any.
     *
     * @return Device group
     */
    public final String getGroup() {

        int index = -1;
        String group = null;

        // A group exists only when the name starts with "<*" and also contains "*>". The group is
        // the text between the two markers.
        if (name.startsWith("<*") && (index = name.indexOf("*>")) != -1) {
            group = name.substring(2, index);
        }

        return group;
    }

    /**
     * Sets the device name.
     *
     * @param name device name.
     */
    public void setName(String name) {

        // Notifies only on a real change. An equal name, or null replacing null, sends nothing.
        if (((this.name == null) && (name != null)) ||
                ((this.name != null) && !this.name.equals(name))) {
            this.name = name;
            fireNameChanged();
        }
    }

    /**
     * Returns the source address.
     *
     * @return source address.
     */
    public final InetAddress getAddress() {

        if (addresses.size() == 0) {
            return null;
        }

        return (InetAddress) addresses.get(0);
    }

    /**
     * Sets the address.
     *
     * @param address device address.
     */
    public final void setAddress(InetAddress address) {

        // If the address is already anywhere in the list, nothing happens. Otherwise the list is
        // replaced by this single address.
        if (!addresses.contains(address)) {
            addresses.clear();
            addresses.add(address);
            fireAddressChanged(address);
        }
    }

    /**
     * getAddresses
     *
     * @return Vector
     */
    public final Vector getAddresses() {
        return addresses;
    }

    /**
     * setAddresses
     *
     * @param list Vector
     */
    public final void setAddresses(Vector list) {

        // The list is replaced only when the two lists differ in content. Clearing empties the old
        // Vector object first, so anyone still holding it from getAddresses sees it empty. No
        // observers are notified.
        if (!addresses.containsAll(list) || !list.containsAll(addresses)) {
            addresses.clear();
            addresses = list;
        }
    }

    /**
     * Returns the buffer size.
     *
     * @return Buffer size
     */
    public final int getBufferSize() {
        return bufferSize;
    }

    /**
     * setBufferSize
     *
     * @param bufferSize int
     */
    public final void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Returns true if this service is active.
     *
     * @return True if active. False otherwise.
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Sets whether this service is active.
     *
     * @param active activity.
     */
    public final void setActive(boolean active) {

        if (this.active != active) {
            this.active = active;
            fireActiveChanged();
        }
    }

    /**
     * Returns the timestamp.
     *
     * @return Timestamp
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the time stamp.
     *
     * @param timestamp time stamp.
     */
    public void setTimestamp(long timestamp) {

        // Jumps of more than 100000 are always accepted. Smaller changes are accepted only when
        // moving to or from zero, or for device type 6. For example, 500000 to 550000 is ignored
        // on other types.
        if (Math.abs(this.timestamp - timestamp) > 100000) {
            this.timestamp = timestamp;
            fireTimestampChanged();
        } else {
            if (((this.timestamp == 0L) && (timestamp != 0L)) ||
                    ((this.timestamp != 0L) && (timestamp == 0L))) {
                this.timestamp = timestamp;
                fireTimestampChanged();
            } else if (getDeviceType() == 6) {
                if (this.timestamp != timestamp) {
                    this.timestamp = timestamp;
                    fireTimestampChanged();
                }
            }
        }
    }

    /**
     * Returns the device status.
     *
     * @return Device status
     */
    public final byte getStatus() {
        return status;
    }

    /**
     * Sets the status
     *
     * @param status device status.
     */
    public final void setStatus(byte status) {

        if (this.status != status) {
            this.status = status;
            fireStatusChanged();
        }

        // Any status other than -1 cancels the pending session, even when the status did not
        // change.
        if (status != -1) {
            closeSession();
        }
    }

    /**
     * Returns DelayedTask <code> DelayedTask </code>.
     *
     * @return DelayedTask
     */
    public final DelayedTask getSession() {
        return session;
    }

    /**
     * Sets the session.
     *
     * @param session session.
     */
    public final void setSession(DelayedTask session) {
        this.session = session;
    }

    /**
     * Closes the current session.
     */
    public final void closeSession() {

        if (session != null) {
            // The session is cancelled before the reference is cleared. A second call does
            // nothing.
            session.cancel();
            session = null;
        }
    }

    /**
     * Returns the name format.
     *
     * @return name format
     */
    public final NameValuePair getNameFormat() {
        return nameFormat;
    }

    /**
     * Sets the name format.
     *
     * @param nameFormat name format.
     */
    public final void setNameFormat(NameValuePair nameFormat) {

        // Copies into the existing NameValuePair rather than keeping the argument, so holders of
        // the old reference see the new values. Notifies only when the name or the value differs.
        if (!this.nameFormat.getValue().equals(nameFormat.getValue()) ||
                !this.nameFormat.getName().equals(nameFormat.getName())) {
            this.nameFormat.copyFrom(nameFormat);
            fireNameFormatChanged();
        }
    }

    /**
     * Returns the setup.
     *
     * @return setup
     */
    public final Options getSetup() {
        return setup;
    }

    /**
     * Sets the setup.
     *
     * @param newSetup setup.
     */
    public final void setSetup(Options newSetup) {

        // The reference is replaced, with a notification, only when setting the first setup or
        // clearing it. Otherwise the new values are copied into the existing Options and observers
        // are not told.
        if (setup == null) {
            setup = newSetup;
            fireSetupChanged();

            return;
        }

        if (newSetup == null) {
            setup = newSetup;
            fireSetupChanged();

            return;
        }

        setup.copyFrom(newSetup);
    }

    /**
     * Resets the setup.
     */
    public void resetSetup() {
        // Replaces the setup without notifying observers.
        setup = new Options();
    }

    /**
     * hasSatelliteService
     *
     * @param vec Vector
     *
     * @return boolean
     */
    public static boolean hasSatelliteService(Vector vec) {

        boolean result = false;

        try {
            for (Enumeration e = vec.elements(); e.hasMoreElements();) {

                BaseStream stream = (BaseStream) e.nextElement();

                // Entries that are not ServiceConfig are ignored, and stream types 3 and 4 count
                // as satellite. Any exception, such as an element that is not a BaseStream, makes
                // the whole result false.
                if (stream instanceof ServiceConfig) {

                    byte type = ((ServiceConfig) stream).getStreamType();
                    result = result || (type == 3) || (type == 4);
                }
            }
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * hasCofdmService
     *
     * @param vec Vector
     *
     * @return boolean
     */
    public static boolean hasCofdmService(Vector vec) {

        boolean result = false;

        try {
            for (Enumeration e = vec.elements(); e.hasMoreElements();) {

                BaseStream stream = (BaseStream) e.nextElement();

                if (stream instanceof ServiceConfig) {

                    byte type = ((ServiceConfig) stream).getStreamType();
                    // Stream type 8 counts as COFDM. Errors give false, as in hasSatelliteService.
                    result |= (type == 8);
                }
            }
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * Copies the content of the specified Device.
     * WARNING: not all fields are copied
     *
     * @param dev Device.
     */
    public void copyFrom(AbstractDevice dev) {

        // Null slot units in the source leave ours unchanged. setStatus runs after the setup and
        // name format are applied and may close our session. Max retries is reset to 3, not
        // copied. The MAC, services, driver, session and network settings are not copied.
        setSecondaryUnit(dev.getSecondaryUnit());
        setPrimaryUnit(dev.getPrimaryUnit());
        setName(dev.getName());
        // Only the source's first address is copied.
        setAddress(dev.getAddress());
        setBufferSize(dev.getBufferSize());
        setTimestamp(dev.getTimestamp());
        setSetup(dev.getSetup());
        setNameFormat(dev.getNameFormat());
        setStatus(dev.getStatus());
        setActive(dev.isActive());
        setMaxRetries(3);
        setIpAddress(dev.getIpAddress());
    }

    /**
     * Returns the RPC port.
     *
     * @return port
     */
    public final int getPort() {
        return port;
    }

    /**
     * Sets the RPC port, as the device announces it.
     *
     * @param port RPC port
     */
    public final void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns the device type.
     *
     * @return Device type
     */
    public abstract byte getDeviceType();

    /**
     * Returns the identity of the <code> Device </code>.
     *
     * @return Endpoint
     */
    public final DeviceKey getIdentity() {
        // Built fresh on each call from the device type and the first address.
        return new DeviceKey(getDeviceType(), getAddress());
    }

    /**
     * getMaxRetries
     *
     * @return int
     */
    public final synchronized int getMaxRetries() {
        return maxRetries;
    }

    /**
     * setMaxRetries
     *
     * @param newMaxRetries int
     */
    public final synchronized void setMaxRetries(int newMaxRetries) {
        maxRetries = newMaxRetries;
    }

    /**
     * getServices
     *
     * @return Vector
     */
    public final Vector getServices() {
        // Returns a new Vector on each call, so changing it does not change the registered
        // services. Its order follows the Hashtable.
        return new Vector(servicesByName.values());
    }

    /**
     * getService
     *
     * @param serviceName String
     *
     * @return StreamInfo
     */
    public final StreamInfo getService(String serviceName) {

        StreamInfo service = null;

        if (servicesByName.containsKey(serviceName)) {
            service = (StreamInfo) servicesByName.get(serviceName);
        }

        return service;
    }

    /**
     * addService
     *
     * @param service StreamInfo
     */
    public void addService(StreamInfo service) {

        // Services added before initialization are dropped silently. A service whose key already
        // exists replaces the earlier one and still fires an added notification.
        if (isInitialized()) {
            servicesByName.put(service.getKey(), service);
            fireServiceAdded(service);
        }
    }

    /**
     * removeService
     *
     * @param serviceName String
     */
    public final void removeService(String serviceName) {

        StreamInfo service = null;

        if ((service = getService(serviceName)) != null) {
            servicesByName.remove(serviceName);
            fireServiceRemoved(service);
        }
    }

    /**
     * removeAllServices
     */
    public final void removeAllServices() {

        for (Enumeration e = servicesByName.keys(); e.hasMoreElements();) {
            // Each removal sends its own removed notification.
            removeService((String) e.nextElement());
        }
    }

    /**
     * Returns the Driver for this <code>Device</code>.
     *
     * @return controller service controller.
     */
    public final DeviceController getDriver() {
        return driver;
    }

    /**
     * Returns the ip address.
     *
     * @return ip address.
     */
    public final InetAddress getIpAddress() {
        return ipAddress;
    }

    /**
     * Sets the ip address.
     *
     * @param address ip address.
     */
    public final void setIpAddress(InetAddress address) {

        // Notifies only when the address actually changes. Null replacing null sends nothing.
        if (((ipAddress == null) && (address != null)) ||
                ((ipAddress != null) && !ipAddress.equals(address))) {
            ipAddress = address;
            fireIpChanged();
        }
    }

    /**
     * Returns the netsettings.
     *
     * @return net settings
     */
    public final TimedKey getNetworkSettings() {
        return networkSettings;
    }

    /**
     * Sets the network settings.
     *
     * @param settings network settings.
     */
    public final void setNetworkSettings(TimedKey settings) {

        // A change is detected through TimedKey.equals, and observers are notified only when it
        // reports a difference.
        if (((networkSettings == null) && (settings != null)) ||
                ((networkSettings != null) && !networkSettings.equals(settings))) {
            networkSettings = settings;
            fireNetworkSettingsChanged();
        }
    }

    /**
     * Returns if this device is supported.
     *
     * @return True is supported. False otherwise.
     */
    public boolean isSupported() {

        return true;
    }

    /**
     * isEnabled
     *
     * @return boolean
     */
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * getServiceList
     *
     * @return Vector
     */
    public final Vector getServiceList() {
        return serviceList;
    }

    /**
     * setServiceList
     *
     * @param vector Vector
     */
    public final void setServiceList(Vector vector) {
        serviceList = vector;
    }

    /**
     * addServiceEntry
     *
     * @param entry Endpoint
     */
    public final void addServiceEntry(Endpoint entry) {
        serviceList.add(entry);
    }

    /**
     * hasActiveEntry
     *
     * @return boolean
     */
    public final boolean hasActiveEntry() {

        boolean result = false;

        for (Iterator i = serviceList.iterator(); i.hasNext();) {
            // True when any entry has type 1. An empty list gives false.
            result |= (((Endpoint) i.next()).getType() == 1);
        }

        return result;
    }

    /**
     * Creates the controller for this <code> AbstractDevice </code>.
     *
     * @exception Exception if the connection cannot be established
     */
    public void connect() throws Exception {

        // Does nothing when a driver already exists.
        if (driver == null) {

            try {

                // create controller
                int level = 0;

                // The access level comes from the setup when one is present, otherwise from the
                // licence counter. It stays 0 when the counter reads -1.
                if (setup != null) {
                    level = setup.getLevel();
                } else {

                    int counter = -1;

                    if ((counter = LicenceManager.getInstance().readCounter()) != -1) {
                        level = counter;
                    }
                }

                driver = createDriver(level);

                // init tuner
                driver.initTuner(getDeviceType());

                try {
                    // A failed read keeps the previous MAC, which is six zero bytes on a fresh
                    // device. That value must then still match a licence entry.
                    macAddress = driver.readDeviceData();
                } catch (NetException ne) {
                }

                boolean allowedIp = false;
                Vector localAddresses = null;

                // When licence entries are present, the MAC must equal one of them. An empty entry
                // list allows any device.
                if ((localAddresses = LicenceManager.getInstance().readEntries())
                            .size() > 0) {

                    for (int i = 0; i < localAddresses.size(); i++) {

                        byte[] address = (byte[]) localAddresses.get(i);
                        allowedIp = allowedIp ||
                                Arrays.equals(address, macAddress);
                    }
                } else {
                    allowedIp = true;
                }

                if (!allowedIp) {
                    throw new NoPermissionException();
                }

                // get slot info
                try {

                    // Failing slot info is ignored and leaves the slots as they were. If the
                    // failure comes after slot 0 has been set, slot 0 keeps its new value.
                    DeviceId[] slots = getDriver().getSlotInfos();

                    // set slot info
                    setPrimaryUnit(slots[0]);
                    setSecondaryUnit(slots[1]);
                } catch (Exception ex) {
                }
            } catch (Exception ex) {

                // Any failure above drops the new driver, so a later connect starts over. The
                // original exception is then rethrown.
                killConnection();
                throw ex;
            }
        }
    }

    /**
     * Disconnect from <code> AbstractDevice </code> controller.
     */
    public void disconnect() {

        if (driver != null) {

            try {
                // Errors from the driver are ignored, and the reference is cleared either way.
                driver.start();
            } catch (Exception ne) {
            }

            driver = null;

            try {
                // Resets the IP to 0.0.0.0. Observers are notified only if it differed.
                setIpAddress(InetAddress.getByAddress(new byte[4]));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * killConnection
     */
    public void killConnection() {

        LOGGER.debug("LSM -- Device.killConnection");

        if (driver != null) {
            // Unlike disconnect, a runtime exception from stop propagates here, and the driver
            // reference is then kept; a NetException is logged and the connection still dropped.
            try {
                driver.stop();
            } catch (NetException ex) {
                LOGGER.error("Error stopping the driver", ex);
            }
            driver = null;

            try {
                this.setIpAddress(InetAddress.getByAddress(new byte[4]));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Main driver to configure the device's streams
     *
     * @param services    List of BaseStream objects, each defining a stream to be
     *                    configured.
     * @param progress    Progress reporting ProgressDialog object
     *
     * @throws UserActionAbortException    if the user cancels the operation via the progress
     *                                     dialog
     * @throws LicenceException if there was a licencing or comm error
     */
    public void applySettings(Vector services, ProgressDialog progress)
        throws UserActionAbortException, LicenceException {

        if (progress != null && !services.isEmpty()) {
            // The division is a float division. Three services give 95 / 3 = 31.67, a scale of
            // 0.3167 per service.
            progress.setScale(95.0F / services.size() / 100.0F);
        }

        String errorMessage = "";

        for (Iterator e = services.iterator(); e.hasNext();) {

            BaseStream baseStream = (BaseStream) e.next();

            if (progress != null) {
                progress.reportProgress("Setting " + baseStream.getName(),
                    10f);
            }

            // Action 0 entries are reported to the progress dialog but not sent to the device.
            // Action 1 entries are created and then stopped.
            if (baseStream.getAction() == 0) {
                continue;
            }

            boolean doStop = false;

            if (baseStream.getAction() == 1) {
                doStop = true;
            }

            try {
                // A failed create is deleted on the device where possible and removed from the
                // caller's Vector through the iterator. The list view below therefore receives
                // only the entries that were set.
                setService(baseStream, progress);
            } catch (LicenceException ex1) {

                errorMessage = errorMessage.concat("ERROR in " +
                        baseStream.getName() + ": " + ex1.getMessage() + "\n");
                LOGGER.error("ERROR in " + baseStream.getName() + ":" +
                    ex1.toString());

                try {
                    deleteService(baseStream);
                } catch (Exception ex) {
                    // not handled
                }

                e.remove();

                continue;
            }

            if (doStop) {

                try {
                    // A failed stop is recorded, but the entry stays in the list.
                    stopService(baseStream);
                } catch (LicenceException ex2) {

                    errorMessage = errorMessage.concat("ERROR in " +
                            baseStream.getName() + ": " + ex2.getMessage() +
                            "\n");
                    LOGGER.error("ERROR in " + baseStream.getName() + ":" +
                        ex2.toString());
                }
            }
        }

        // The view is updated before any error is thrown, so partial results are always applied.
        DeviceManager.getInstance().getStreamingListView().setServices(services);

        // All failures are collected into one LicenceException, with one line per failed stream.
        if (!errorMessage.equals("")) {
            throw new LicenceException(errorMessage);
        }
    }

    /**
     * Main driver to configure the device's services
     *
     * @param services    List of BaseStream objects, each defining a stream to be
     *                    configured.
     * @param progress    Progress reporting ProgressDialog object
     *
     * @throws UserActionAbortException    if the user cancels the operation via the progress
     *                                     dialog
     * @throws LicenceException if there was a licencing or comm error
     */
    public void applyServices(Vector services, ProgressDialog progress)
        throws UserActionAbortException, LicenceException {
        applySettings(services, progress);
    }

    // commands
    /**
     * Returns the IP configuration of the device.
     *
     * @return A <I>AddressConfig</I> object containing the IP configuration.
     *
     * @throws LicenceException if there was a licencing or comm error
     * @see #setIpSettings
     */
    public final AddressConfig getIpSettings() throws LicenceException {

        try {
            // A missing driver also ends here, because its NullPointerException is caught and
            // wrapped like a device error.
            return driver.readGeneralConfig();
        } catch (Exception ex) {
            LOGGER.error("Error getting IP settings", ex);
            throw new LicenceException("Error getting IP settings");
        }
    }

    /**
     * Returns the Firmware version of the device.
     *
     * @return A <I>String</I> containing the Firmware version.
     * @throws LicenceException     <I>LicenceException</I>, if there is a licence or
     *                              communication error.
     */
    public final String getFirmwareVersion() throws LicenceException {

        try {
            return driver.getFirmwareVersion();
        } catch (Exception ex) {
            LOGGER.error("Error asking firmware version", ex);
            throw new LicenceException("Error asking firmware version");
        }
    }

    /**
     * Sets the IP configuration of the device.
     *
     * @param ipSettings    A <I>AddressConfig</I> object containing the new IP configuration.
     * @param setSystemWide
     *                      Boolean determining whether the IP settings are stored
     *                      system wide.
     *
     * @throws LicenceException if there was a licencing or comm error
     * @see #getIpSettings
     */
    public void setIpSettings(AddressConfig ipSettings, boolean setSystemWide)
            throws LicenceException {

        try {
            driver.writeGeneralConfig(ipSettings, setSystemWide);
        } catch (Exception ex) {
            LOGGER.error("Error setting IP settings", ex);
            throw new LicenceException("Error setting IP settings");
        }
    }

    /**
     * Sets the default IP configuration of the device.
     *
     * @throws LicenceException if there was a licencing or comm error
     */
    public final void setDefaultIpSettings() throws LicenceException {

        try {
            driver.setDefaultGeneralConfig();
        } catch (Exception ex) {
            LOGGER.error("Error setting default IP settings", ex);
            throw new LicenceException("Error setting default IP settings");
        }
    }

    /**
     * Returns a list of the Processor's services.
     *
     * @return list of services
     * @throws LicenceCodeException if the services cannot be read
     */
    public Vector getAllStreaming() throws LicenceCodeException, NetException {

        try {
            return driver.getServices();
        } catch (Exception ex) {

            String message = "";

            // Only a NetException's message goes into the text. Other causes give empty brackets.
            if (ex instanceof NetException) {
                message = ((NetException) ex).getMessage();
            }

            LOGGER.error("Error getting all streaming [" + message + "]", ex);
            throw new LicenceCodeException("Error getting all streaming [" +
                message + "]");
        }
    }

    /**
     * deleteService
     *
     * @param service BaseStream
     *
     * @throws LicenceException
     */
    public void deleteService(BaseStream service) throws LicenceException {

        try {
            // Only the device is changed. The local services map is left as it is.
            driver.disableService(service);
            LOGGER.info("Deleted Service " + service.getName());
        } catch (NetException ex) {
            LOGGER.error("Error Removing service " + service.getName(), ex);
            throw new LicenceException("Error removing service " +
                service.getName() + ": [" + ex.getMessage() + "]");
        } catch (Exception ex) {
            LOGGER.error("Error Removing service " + service.getName(), ex);
            throw new LicenceException("Error removing service " +
                service.getName());
        }
    }

    /**
     * deleteAllServices
     *
     * @throws LicenceException
     */
    public void deleteAllServices() throws LicenceException {

        try {
            // Clears everything through a device reset. The local services map is not touched.
            driver.reset();
            LOGGER.info("Deleted all Services");
        } catch (NetException ex) {
            LOGGER.error("Error removing ALL Services.", ex);
            throw new LicenceException("Error removing all services: [" +
                ex.getMessage() + "]");
        } catch (Exception ex) {
            LOGGER.error("Error removing ALL Services.", ex);
            throw new LicenceException("Error removing all services");
        }
    }

    /**
     * Creates the specified service on the device.
     *
     * @param service    A <I>BaseStream</I> object containing the settings configuration
     *                   for this service.
     * @param progress   Progress reporting ProgressDialog object
     *
     * @throws LicenceException if there was a licencing or comm error
     */
    public void setService(BaseStream service, ProgressDialog progress)
            throws LicenceException, UserActionAbortException {

        // An abort passes through unwrapped, so callers can tell a cancellation from a failure.
        // NetException messages are kept in the wrapped error.
        try {
            driver.createPmt(service, progress);
        } catch (UserActionAbortException ex) {
            throw ex;
        } catch (NetException ex) {
            LOGGER.error("Error setting service " + service.getName(), ex);
            throw new LicenceException("Error setting service " +
                service.getName() + ": [" + ex.getMessage() + "]");
        } catch (Exception ex) {
            LOGGER.error("Error setting service " + service.getName(), ex);
            throw new LicenceException("Error setting service " +
                service.getName());
        }
    }

    /**
     * Updates the specified service on the device by deleting and setting it again.
     *
     * @param service    A <I>BaseStream</I> object containing the settings configuration
     *                   for this service.
     * @param progress   Progress reporting ProgressDialog object
     *
     * @throws UserActionAbortException if the user cancels the operation via the progress
     *                                  dialog
     * @throws LicenceException if there was a licencing or comm error
     */
    public void modifyService(BaseStream service, ProgressDialog progress)
            throws LicenceException, UserActionAbortException {

        try {

            // The delete runs first. If it fails, the service is not recreated, and the error code
            // of the LicenceException is carried over.
            deleteService(service);
            setService(service, progress);
        } catch (UserActionAbortException ex) {
            throw ex;
        } catch (LicenceException ex) {

            LOGGER.error("Error modifying service " + service.getName(), ex);
            throw new LicenceException(ex.getErrorCode(),
                "Error modifying service " + service.getName() + ": [" +
                ex.getMessage() + "]");
        } catch (Exception ex) {
            LOGGER.error("Error modifying service " + service.getName(), ex);
            throw new LicenceException("Error modifying service " +
                service.getName());
        }
    }

    /**
     * Starts the specified service.
     *
     * @param service service to start
     *
     * @throws LicenceException if there was a licencing or comm error
     */
    public void startService(BaseStream service) throws LicenceException {

        try {
            driver.enableService(service);
            LOGGER.info("Started Service " + service.getName());
        } catch (NetException ex) {

            LOGGER.error("Error starting service " + service.getName(), ex);
            throw new LicenceException("Error starting service " +
                service.getName() + ": [" + ex.getMessage() + "]");
        } catch (Exception ex) {
            LOGGER.error("Error starting service " + service.getName(), ex);
            throw new LicenceException("Error starting service " +
                service.getName());
        }
    }

    /**
     * Stops the specified service.
     *
     * @param service service to stop
     *
     * @throws LicenceException if there was a licencing or comm error
     */
    public void stopService(BaseStream service) throws LicenceException {

        try {
            driver.stopService(service);
            LOGGER.info("Stopped Service " + service.getName());
        } catch (NetException ex) {

            LOGGER.error("Error stopping service " + service.getName(), ex);
            throw new LicenceException("Error stopping service " +
                service.getName() + ": [" + ex.getMessage() + "]");
        } catch (Exception ex) {
            LOGGER.error("Error stopping service " + service.getName(), ex);
            throw new LicenceException("Error stopping service " +
                service.getName());
        }
    }

    /**
     * Returns the <code> Device </code> formated name.
     *
     * @return Device formated name.
     */
    @Override
    public String toString() {
        // Requires at least one address, since getAddress returns null for an empty list.
        return name + " ip " + getAddress().getHostAddress();
    }

    /**
     * setInitialized
     *
     * @param initialized boolean
     */
    public final synchronized void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * isInitialized
     *
     * @return boolean
     */
    public final synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * getSupportedFormats
     *
     * @param fullList boolean
     *
     * @return Vector
     */
    public Vector getSupportedFormats(boolean fullList) {

        Vector result = new Vector(0);

        // The full list always offers "ofx". Otherwise it is offered only when the secondary unit
        // is of the deluxe family.
        if (fullList) {
            result.add("ofx");
        } else if ((secondaryUnit != null) && secondaryUnit.isDeluxeFamily()) {
            result.add("ofx");
        }

        return result;
    }

    /**
     * configure
     *
     * @param targetName String
     * @param targetValue boolean
     *
     * @throws LicenceException
     */
    public abstract void configure(String targetName, boolean targetValue)
        throws LicenceException;

    /**
     * Uploads the application file to the device.
     *
     * @param filePath application file
     * @param progress Progress reporting ProgressDialog object
     */
    public void loadApplication(String filePath, ProgressDialog progress)
            throws NoPermissionException, LicenceException2, LicenceException {
        try {
            FirmwareUploader uploader = new FirmwareUploader();
            // A NoPermissionException passes through unchanged, and a NetException is rewrapped
            // with its message. The same holds for initApplication, startApplication and
            // stopApplication.
            uploader.uploadFirmware(filePath, this, progress);
        } catch (NoPermissionException ex) {
            throw ex;
        } catch (NetException ex) {
            throw new LicenceException(ex.getMessage());
        }
    }

    public void initApplication() throws NoPermissionException,
            LicenceException {
        try {
            FirmwareUploader uploader = new FirmwareUploader();
            uploader.reset(this);
        } catch (NoPermissionException ex) {
            throw ex;
        } catch (NetException ex) {
            throw new LicenceException(ex.getMessage());
        }
    }

    public void startApplication() throws NoPermissionException,
            LicenceException {
        try {
            FirmwareUploader uploader = new FirmwareUploader();
            uploader.resume(this);
        } catch (NoPermissionException ex) {
            throw ex;
        } catch (NetException ex) {
            throw new LicenceException(ex.getMessage());
        }
    }

    public void stopApplication() throws NoPermissionException,
            LicenceException {
        try {
            FirmwareUploader uploader = new FirmwareUploader();
            uploader.stop(this);
        } catch (NoPermissionException ex) {
            throw ex;
        } catch (NetException ex) {
            throw new LicenceException(ex.getMessage());
        }
    }

    /*
     * The names below are the ones the device window uses for members above.
     */

    public final byte getType() {
        return getDeviceType();
    }

    public final DeviceController getController() {
        return driver;
    }

    public final Options getOptions() {
        return setup;
    }

    public void openConnection() throws Exception {
        connect();
    }

    public void closeConnection() {
        disconnect();
    }

    public void abortConnection() {
        killConnection();
    }

    public final boolean isRegistered() {
        return enabled;
    }

    public final void setRegistered(boolean registered) {
        enabled = registered;
    }

    public final byte getSapState() {
        return getStatus();
    }

    public final void setSapState(byte state) {
        setStatus(state);
    }

    public final void setSapAddress(InetAddress address) {
        setIpAddress(address);
    }

    public final DelayedTask getRefreshTask() {
        return session;
    }

    public final void setRefreshTask(DelayedTask task) {
        session = task;
    }

    public final void clearServices() {
        removeAllServices();
    }

    public final NameValuePair getVersionInfo() {
        return nameFormat;
    }

    /**
     * Resets the device application.
     */
    public void sendReset() throws NoPermissionException, LicenceException {
        initApplication();
    }

    /**
     * Stops the device application.
     */
    public void suspend() throws NoPermissionException, LicenceException {
        stopApplication();
    }

    /**
     * Starts the device application again.
     */
    public void resume() throws NoPermissionException, LicenceException {
        startApplication();
    }

    /**
     * The secondary unit tells whether the session runs in dual mode.
     */
    public final DeviceId getSessionInfo() {
        return secondaryUnit;
    }

    /**
     * The secondary unit announces which driver the device speaks (DeviceId.isNewProtocol).
     */
    public final DeviceId getDriverOptions() {
        return secondaryUnit;
    }

    public final Vector getSapServices() {
        return serviceList;
    }

    public final void setServiceGroups(Vector services) {
        serviceList = services;
    }

    public final TimedKey getGroupKey() {
        return networkSettings;
    }

    public Vector readStreamingItems() throws LicenceCodeException, NetException {
        return getAllStreaming();
    }

    public void setServiceConfig(BaseStream service, ProgressDialog progress)
            throws LicenceException, UserActionAbortException {
        setService(service, progress);
    }

    public void stopOutput(BaseStream service) throws LicenceException {
        stopService(service);
    }

    public void resumeOutput(BaseStream service) throws LicenceException {
        startService(service);
    }

    /**
     * Stops every streaming service of the device, which removes them (deleteAllServices): the
     * services list (getServices) holds the streams it announces, not its streaming services.
     */
    public void stopAllStreaming() throws LicenceException {
        deleteAllServices();
    }

    /**
     * Observer callback. It does nothing here.
     */
    public void update(Observable observable, Object arg) {
    }

}
