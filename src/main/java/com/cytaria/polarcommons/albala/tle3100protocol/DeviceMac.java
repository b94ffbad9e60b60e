/*
 * Carries a 10-byte packet made of a 32-bit type code followed by a 6-byte local MAC. The parse
 * constructor checks the type at the given offset and copies the MAC, and toBytes writes the same
 * layout.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.ByteUtils;

public final class DeviceMac extends Packet {

    public DeviceMac() {
        super(1057030402);
    }


    // =========================================================================
    // === Constructors ========================================================

    public DeviceMac(byte[] data, int offset) throws Exception {
        super(1057030402);
        // A mismatched type code throws before any MAC bytes are copied.
        if (ByteUtils.readBits(data, offset, 0, 32) != this.type)
            throw new Exception();
        offset += 4;
        System.arraycopy(data, offset, localMac, 0, 6);
    }


    // =========================================================================
    // === Public methods ======================================================

    @Override
    public final byte[] toBytes() throws Exception {
        byte[] data = new byte[10];
        System.arraycopy(ByteUtils.intToBytes(this.type), 0, data, 0, 4);
        System.arraycopy(localMac, 0, data, 4, 6);
        return data;
    }
}
