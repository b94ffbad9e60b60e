/*
 * Keeps a one-byte working state and an active firmware registry for a device, and announces each
 * change by calling setChanged and then notifyObservers with a notification object specific to
 * that change. Mode, display mode, multiplex mode, MMI slot and common-interface accessors are
 * aliases over that same state byte or registry. Listing and creating services choose between two
 * driver calls by comparing the device's reported version with "v3.8.12". applyServices tunes,
 * sets and possibly stops each configured service, recomputes the state and hands the list to the
 * streaming view. configure validates a file's extension against the secondary unit's deluxe flag,
 * the script flag and the device version, then rejects certain file names.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.CamSlotInfo;
import zenraro.application.user.DeviceController;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.BaseStream;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.ServiceEntry;
import zenraro.application.user.UserActionAbortException;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceCodeException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.notification.AccountNotification;
import com.cytaria.polarplusmanager.notification.EmptyNotification;
import com.cytaria.polarplusmanager.notification.KindNotification;
import com.cytaria.polarplusmanager.notification.ResponseNotification;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base class for devices with firmware and service settings.
 */
public abstract class FirmwareDeviceBase extends AbstractDevice {

    /** Current state. */
    protected byte state = 0;

    /** Active firmware. */
    protected ItemRegistry firmware = null;


    /**
     * Notify that the state has been changed.
     */
    private void fireStateChanged() {
        // create and fire the notification
        KindNotification n = new KindNotification(state);

        setChanged();
        notifyObservers(n);
    }

    /**
     * Notify that the active firmware has been changed.
     */
    private void fireActiveChanged() {
        // create and fire the notification
        ResponseNotification n = new ResponseNotification(firmware);

        setChanged();
        notifyObservers(n);
    }

    /**
     * Notify that an item has been changed.
     *
     * @param item changed item
     */
    private void fireServiceChanged(CamSlotInfo item) {
        // create and fire the notification
        AccountNotification n = new AccountNotification(item);

        setChanged();
        notifyObservers(n);
    }

    /**
     * Notify that the firmware has been cleared.
     */
    private void fireNameFormatChanged() {
        // create and fire the notification
        EmptyNotification n = new EmptyNotification();
        setChanged();
        notifyObservers(n);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final DeviceController createDriver(int usbkey)
            throws NoPermissionException, LicenceException2 {
        // The controller is bound to this device and the given USB key; the method is final, so
        // subclasses cannot substitute another driver.
        return new DeviceController(this, usbkey);
    }

    /**
     * @return the state
     */
    public byte getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(byte state) {
        // Observers are told only on a real change, so writing the same value twice fires one
        // KindNotification.
        if (this.state != state) {
            this.state = state;
            fireStateChanged();
        }
    }

    /**
     * The state is the device's working mode.
     *
     * @return the mode
     */
    public final byte getMode() {
        return getState();
    }

    /**
     * setMode and setStreamingMode both write the shared state byte, so observers of getState,
     * getDisplayMode and getMultiplexMode all see the new value.
     */
    public final void setMode(byte mode) {
        setState(mode);
    }

    public final void setStreamingMode(byte mode) {
        setState(mode);
    }

    /**
     * The CI slot registry drives the MMI of the device.
     */
    public final boolean hasMmi() {
        // MMI and common-interface availability both reduce to whether a firmware registry is
        // currently set.
        return hasFirmware();
    }

    public final boolean hasCommonInterface() {
        return hasFirmware();
    }

    public final ItemRegistry getMmiSlot() {
        return getFirmware();
    }

    public final byte getDisplayMode() {
        return getState();
    }

    public final byte getMultiplexMode() {
        return getState();
    }

    /**
     * @return the firmware
     */
    public final ItemRegistry getFirmware() {
        return firmware;
    }

    /**
     * @param firmware
     *            the firmware to set
     */
    public final void setFirmware(ItemRegistry firmware) {
        // Four cases: the first non-null registry is adopted whole with a ResponseNotification; a
        // later one is merged into the existing registry; null clears it with an
        // EmptyNotification; null onto null does nothing.
        if (this.firmware == null) {
            if (firmware != null) {
                // just set
                this.firmware = firmware;
                fireActiveChanged();
            }
        } else {
            if (firmware != null) {
                // add or merge
                CamSlotInfo item;

                // Only the items at indexes 1 and then 0 are merged, each firing an
                // AccountNotification only when addOrMerge returns true; any other item of the
                // incoming registry is not taken over.
                item = firmware.getItem(1);
                if (this.firmware.addOrMerge(item)) {
                    fireServiceChanged(item);
                }
                item = firmware.getItem(0);
                if (this.firmware.addOrMerge(item)) {
                    fireServiceChanged(item);
                }
            } else {
                // just clear
                this.firmware = null;
                fireNameFormatChanged();
            }
        }
    }

    /**
     * @return true if a firmware is set
     */
    public final boolean hasFirmware() {
        return firmware != null ? true : false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Vector getAllStreaming() throws LicenceCodeException {
        try {
    		// A non-negative comparison against "v3.8.12" selects the streaming-service call; any
    		// failure, including reading the version, is logged and rethrown as
    		// LicenceCodeException without the cause attached.
    		if (ByteUtils.compareVersions(getNameFormat().getVersion(),"v3.8.12")>=0)
                return driver.getStreamingServices();
            else
                return driver.getServices();
        } catch (Exception e) {
            LOGGER.error("Error getting all streaming", e);
            throw new LicenceCodeException("Error getting all streaming");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setService(BaseStream item, ProgressDialog progress) throws LicenceException, UserActionAbortException {
        try {
            // Uses the same version threshold as getAllStreaming; the newer path casts the item to
            // ServiceEntry, so another BaseStream type there ends in an exception that the generic
            // catch turns into a LicenceException.
            if (ByteUtils.compareVersions(getNameFormat().getVersion(),"v3.8.12")>=0)
                driver.createStructures((ServiceEntry)item, progress);
            else
                driver.createPmt(item, progress);
        } catch (UserActionAbortException e) {
            // Rethrown as is, so a user cancel reaches the caller as an abort rather than as a
            // licence error.
            throw e;
        } catch (Exception e) {
            LOGGER.error("Error setting service " + item.getName(), e);
            throw new LicenceException("Error setting service " + item.getName());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void applySettings(Vector items,ProgressDialog dialog) throws UserActionAbortException, LicenceException {
        try {
            // do the stuff that is common
            super.applySettings(items, dialog);
        } finally {
            // Computed in finally, so the state is refreshed even when the common settings step
            // throws; a satellite service gives 1 and wins over COFDM, which gives 2, and neither
            // gives 0.
            byte state = 0;

            if (hasSatelliteService(items)) {
                state = 1;
            }else if (hasCofdmService(items)) {
                state = 2;
            }

            // set the state
            setState(state);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void applyServices(Vector items,ProgressDialog dialog) throws UserActionAbortException, LicenceException {
        ServiceConfig item;
        String errorMessage = "";
        boolean active;

        // 95 is divided by the item count as a float. For example, 10 items give 9.5, which
        // becomes a scale of 0.095.
        if(dialog!=null && !items.isEmpty())
            dialog.setScale(95.0F / items.size() / 100.0F);

        // Status 0 items are only reported with a progress step of 10; all others are tuned and
        // set, and status 1 items are also stopped.
        for (Iterator<ServiceConfig> it = items.iterator(); it.hasNext();) {
            // get next element
            item = it.next();

            if (item.getStatus() == 0) {
                if(dialog!=null)
                    dialog.reportProgress("Setting "+item.getName(),10);
                continue;
            }

            // Any nonzero status other than 1 is still tuned and set, but skips the stop step
            // below.
            active = (item.getStatus() == 1) ? true : false;

            if(dialog!=null)
                dialog.reportProgress("Tuning channel",0);
            try {
                // A tuning failure is only logged, and the loop still tries to set the service on
                // whatever channel the driver is on.
                getDriver().tune(item.getSource(),item.getVersion(),item.getEncryptionType(),true);
            } catch (Exception ex) {
                LOGGER.error("ERROR in "+item.getName()+":"+ex.toString());
            }

            // set the service
            try {
                // A failure here is logged but not collected, so it does not contribute to the
                // exception thrown at the end.
                setService(item,dialog);
            } catch (LicenceException ex) {
                LOGGER.error("ERROR in "+item.getName()+":"+ex.toString());
            }

            if (active) {
                try {
                    stopService(item);
                } catch (LicenceException ex) {
                    // Stop failures accumulate one line per item, so the final message lists every
                    // item that could not be stopped.
                    errorMessage += "ERROR in "+item.getName()+": "+ex.getMessage()+"\n";
                    LOGGER.error("ERROR in "+item.getName()+":"+ex.toString());
                }
            }

        }

        // Same derivation as in applySettings: 1 if any satellite service, else 2 if any COFDM
        // service, else 0.
        byte state = 0;

        if (hasSatelliteService(items)) {
            state = 1;
        }else if (hasCofdmService(items)) {
            state = 2;
        }

        setState(state);
        // The view receives the whole list, including status 0 items that were skipped above.
        DeviceManager.getInstance().getStreamingListView().setServices(items);

        // Thrown only after the state and view are updated, so one failing stop does not keep
        // later items from being processed.
        if(!errorMessage.equals(""))
            throw new LicenceException(errorMessage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Vector getSupportedFormats(boolean deluxe) {
        // Deluxe requests get upd, ofx and pupd; otherwise a deluxe secondary unit narrows the
        // list to ofx and pupd, and any other case allows only upd.
        Vector<String> fileExtensions = new Vector<String>(0);
        if (deluxe) {
            fileExtensions.add("upd");
            fileExtensions.add("ofx");
            fileExtensions.add("pupd");
        } else {
        	if(secondaryUnit != null && secondaryUnit.isDeluxe()){
        		fileExtensions.add("ofx");
        		fileExtensions.add("pupd");
        	}else{
        		fileExtensions.add("upd");
        	}
        }
        return fileExtensions;
    }
    
    /**
     * Check if the firmware name is valid.
     *
     * @param file the file
     * @throws LicenceException if something goes wrong
     */
    protected void checkFirmwareName(String file) throws LicenceException {
        // Takes the part after the last separator; with none, lastIndexOf gives -1 and the whole
        // string is used. For example "/fw/VegaMux_1.upd" yields "VegaMux_1.upd", which matches
        // "VegaMux" and is rejected; matching is case sensitive.
        String name = file.substring(file.lastIndexOf(File.separator) + 1);
        if (name.indexOf("Transcod") != -1 || name.indexOf("etherbridge") != -1 || name.indexOf("VegaMux") != -1
                || name.indexOf("asiloop") != -1 || name.indexOf("ucas") != -1) {
            Object arguments[] = { file };
            MessageFormat fmt = new MessageFormat(ThemeManager.getInstance().getResourceBundle().getString("InvalidFirmwareForDeviceError"));
            throw new LicenceException(fmt.format(arguments));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void configure(String path, boolean domlScript) throws LicenceException {
        String fileName;

        // Extension is the text after the last dot, so "a/b.fw.pupd" gives "pupd"; a path without
        // a dot yields the whole path, which fails every check below.
        fileName = path.substring(path.lastIndexOf(".") + 1);
        
        // With a deluxe secondary unit, scripts may be upd, ofx or pupd, while non-script files
        // must be ofx or pupd.
        if(secondaryUnit != null && secondaryUnit.isDeluxe()){
	        if (domlScript){
	        	if(!fileName.equals("upd") && !fileName.equals("ofx") && !fileName.equals("pupd")){
	        		Object arguments[] = { path };
	                MessageFormat fmt = new MessageFormat(ThemeManager.getInstance().getResourceBundle().getString(
	                        "InvalidFirmwareForDeviceError"));
	                throw new LicenceException(fmt.format(arguments));
	        	}
	        }else{
	        	if (!fileName.equals("ofx") && !fileName.equals("pupd")) {
	        		Object arguments[] = { path };
	                MessageFormat fmt = new MessageFormat(ThemeManager.getInstance().getResourceBundle().getString(
	                        "InvalidDeluxeFirmwareError"));
	                throw new LicenceException(fmt.format(arguments));
	            }
	        }
        }else{  
	        // Without a deluxe unit, bin, upd, ofx and pupd are known; ofx and pupd still require
	        // the script flag, and a device version below "v3.5" accepts only bin.
	        if (!fileName.equals("bin") && !fileName.equals("upd") && !fileName.equals("ofx") && !fileName.equals("pupd")) {
	            Object arguments[] = { path };
	            MessageFormat fmt = new MessageFormat(ThemeManager.getInstance().getResourceBundle().getString("InvalidFirmwareError"));
	            throw new LicenceException(fmt.format(arguments));
	        } else if (fileName.equals("ofx") && !domlScript) {
	            throw new LicenceException(ThemeManager.getInstance().getResourceBundle().getString("NoDeluxeDeviceFirmwareError"));
	        } else if (fileName.equals("pupd") && !domlScript) {
	            throw new LicenceException(ThemeManager.getInstance().getResourceBundle().getString("NoDeluxeDeviceFirmwareError"));
	        } else if (ByteUtils.compareVersions(getNameFormat().getVersion(), "v3.5") < 0) {
	            // Recomputes the same extension as fileName, so only a bin file passes on these
	            // older versions.
	            if (!path.substring(path.lastIndexOf(".") + 1).equals("bin")) {
	                throw new LicenceException(ThemeManager.getInstance().getResourceBundle().getString("NoBinFirmwareError"));
	            }
	        }
        }

        // The name check runs only after the extension checks pass, so a file failing both reports
        // the extension error.
        checkFirmwareName(path);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void copyFrom(AbstractDevice dev) {
        // Common fields are copied first; the firmware then goes through setFirmware, so merging
        // and notifications apply as usual, and dev must be a FirmwareDeviceBase or the cast
        // fails.
        super.copyFrom(dev);

        // state
        setFirmware(((FirmwareDeviceBase) dev).getFirmware());
    }
}
