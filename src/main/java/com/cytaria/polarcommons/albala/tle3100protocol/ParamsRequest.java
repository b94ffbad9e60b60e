/*
 * Encodes a ConfigRecord into a 35-byte ASCII frame. The frame starts with the marker, the address
 * pair at 1 and the channel digit at 3. Two-character pairs and four-character quads follow for
 * each setting from offset 4 to 31, then a checksum pair at 32 and a closing newline.
 * ParamsResponse reads these same offsets back.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.albala.ConfigRecord;

public final class ParamsRequest extends Request {

    private ConfigRecord params = null;


    // =========================================================================
    // === Constructors ========================================================

    public ParamsRequest(ConfigRecord params) {
        super((byte) 100);
        this.params = params;
    }


    // =========================================================================
    // === Public methods ======================================================

    @Override
    public final byte[] toBytes() {
        byte[] data = new byte[35];

        data[0] = marker;
        System.arraycopy(toAsciiPair(address), 0, data, 1, 2);
        data[3] = toAsciiDigit(channel);

        // The type code is shifted above the two low bits and the subtype is added into them, so
        // type 1 with subtype 2 gives 6. A subtype above 3 would carry into the type bits.
        byte temp = (byte) (params.getTypeCode() << 2);
        temp += params.getSubtype();
        System.arraycopy(toAsciiPair(temp), 0, data, 4, 2);

        temp = params.getVersion();
        System.arraycopy(toAsciiPair(temp), 0, data, 6, 2);

        temp = params.getFlags();
        System.arraycopy(toAsciiPair(temp), 0, data, 8, 2);

        temp = params.getSlotBits();
        System.arraycopy(toAsciiPair(temp), 0, data, 10, 2);

        // The traffic limits are shorts, and each takes four characters, at 12 and at 16.
        short quad = params.getMinTraffic();
        System.arraycopy(toAsciiQuad(quad), 0, data, 12, 4);

        quad = params.getMaxTraffic();
        System.arraycopy(toAsciiQuad(quad), 0, data, 16, 4);

        temp = params.getMinNullRatio();
        System.arraycopy(toAsciiPair(temp), 0, data, 20, 2);
        temp = params.getMaxNullRatio();
        System.arraycopy(toAsciiPair(temp), 0, data, 22, 2);
        temp = params.getActivationDelay();
        System.arraycopy(toAsciiPair(temp), 0, data, 24, 2);
        temp = params.getRestoreDelay();
        System.arraycopy(toAsciiPair(temp), 0, data, 26, 2);
        temp = params.getPatTimeout();
        System.arraycopy(toAsciiPair(temp), 0, data, 28, 2);
        temp = params.getSwapPriority();
        System.arraycopy(toAsciiPair(temp), 0, data, 30, 2);

        // The checksum is computed while bytes 32 to 34 are still zero, before its own pair and
        // the newline are written.
        byte checksum = checksum(data);
        System.arraycopy(toAsciiPair(checksum), 0, data, 32, 2);
        data[34] = '\n';

        return data;
    }
}
