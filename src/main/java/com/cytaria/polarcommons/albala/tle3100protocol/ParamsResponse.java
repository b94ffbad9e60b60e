package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.albala.ConfigRecord;

/**
 * Reads the same offsets that ParamsRequest writes, from 4 to 31. Bytes 32 onward are not read.
 */
public final class ParamsResponse extends Response {

    private ConfigRecord params;


    // =========================================================================
    // === Constructors ========================================================

    public ParamsResponse(byte[] data) throws Exception {
        super((byte) 99);

        if (data[0] != marker)
            throw new Exception();

        this.address = fromAsciiPair(data, 1);
        this.channel = lowNibble(data[3]);

        this.params = new ConfigRecord();
        byte temp8 = fromAsciiPair(data, 4);

        // Only bit 2 becomes the type code, giving 0 or 1. The subtype is the low two bits, so
        // pair value 6 gives code 1 and subtype 2.
        byte temp = (byte) (temp8 & 0x4);
        temp >>= 2;
        params.setTypeCode(temp);

        temp = (byte) (temp8 & 0x3);
        params.setSubtype(temp);

        temp8 = fromAsciiPair(data, 6);
        // Version keeps only the lowest bit, so 3 reads as 1.
        temp = (byte) (temp8 & 0x1);
        params.setVersion(temp);

        temp8 = fromAsciiPair(data, 8);
        params.setFlags(temp8);

        temp8 = fromAsciiPair(data, 10);
        params.setSlotBits(temp8);

        short temp1 = fromAsciiQuad(data, 12);
        params.setMinTraffic(temp1);

        temp1 = fromAsciiQuad(data, 16);
        params.setMaxTraffic(temp1);

        temp8 = fromAsciiPair(data, 20);
        params.setMinNullRatio(temp8);
        temp8 = fromAsciiPair(data, 22);
        params.setMaxNullRatio(temp8);
        temp8 = fromAsciiPair(data, 24);
        params.setActivationDelay(temp8);
        temp8 = fromAsciiPair(data, 26);
        params.setRestoreDelay(temp8);
        temp8 = fromAsciiPair(data, 28);
        params.setPatTimeout(temp8);
        temp8 = fromAsciiPair(data, 30);
        params.setSwapPriority(temp8);
    }


    // =========================================================================
    // === Getters & Setters ===================================================

    public final ConfigRecord getParams() {
        return params;
    }
}
