package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.muxmod.MuxModuleDriver;

/**
 * Mux-Modulator COFDM Device.
 */
public final class MuxModulatorCofdmDevice extends MuxModulatorDevice {

    public MuxModulatorCofdmDevice() {
        super();
        name = "Mux-Modulator COFDM Device";
        // Starts with an Options instance, so connect takes the access level from the setup rather
        // than from the licence counter.
        setup = new Options();
    }

    /**
     * createDriver
     *
     * @param level int
     *
     * @return DeviceController
     *
     * @throws NoPermissionException
     * @throws LicenceException2
     */
    @Override
    protected final DeviceController createDriver(int level)
            throws NoPermissionException, LicenceException2 {
        return new MuxModuleDriver(this, level);
    }

    /**
     * getDeviceType
     *
     * @return byte
     */
    @Override
    public final byte getDeviceType() {
        return 20;
    }

    /**
     * Sets the device name.
     *
     * @param name device name
     */
    @Override
    public final void setName(String name) {
        // A null name falls back to the default name, so this setter never stores null.
        super.setName(name == null ? "Mux-Modulator COFDM Device" : name);
    }
}
