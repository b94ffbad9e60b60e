package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.albala.Tle3100ControlWord;

/**
 * 13-byte frame: marker, address, channel, then the channel 2 level at 4 and the channel 1 level
 * at 5 in that order, control3 at 6, control4 at 7, control5 at 8-9, checksum and newline.
 */
public final class ConfigBlockRequest extends Request {

    private Tle3100ControlWord config;


    // =========================================================================
    // === Constructors ========================================================

    public ConfigBlockRequest(Tle3100ControlWord config) {
        super((byte) 100);
        this.config = config;
    }


    // =========================================================================
    // === Public methods ======================================================

    @Override
    public final byte[] toBytes() {
        byte[] data = new byte[13];

        data[0] = marker;
        System.arraycopy(toAsciiPair(address), 0, data, 1, 2);
        data[3] = toAsciiDigit(channel);
        data[4] = toAsciiDigit(config.getChannel2Level());
        data[5] = toAsciiDigit(config.getChannel1Level());

        byte temp1 = config.getControl3();
        // control3 goes out shifted left by two, so 1 is written as 4.
        temp1 <<= 2;
        data[6] = toAsciiDigit(temp1);
        data[7] = toAsciiDigit(config.getControl4());

        System.arraycopy(toAsciiPair(config.getControl5()), 0, data, 8, 2);

        // The checksum is taken while bytes 10-12 are still zero.
        byte checksum = checksum(data);
        System.arraycopy(toAsciiPair(checksum), 0, data, 10, 2);
        data[12] = '\n';

        return data;
    }
}
