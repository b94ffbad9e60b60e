package com.cytaria.polarplusmanager.dao;

/**
 * DVBS2 Device.
 */
public final class Dvbs2Device extends DvbsDevice {

    public Dvbs2Device() {
        super();
        name = "DVB-S2 Device";
    }

    /**
     * getDeviceType
     *
     * @return byte
     */
    @Override
    public final byte getDeviceType() {
        return 16;
    }

    /**
     * Sets the device name.
     *
     * @param name device name
     */
    @Override
    public final void setName(String name) {
        // A null name falls back to the default, so this setter never stores null.
        super.setName(name == null ? "DVB-S2 Device" : name);
    }

}
