/*
 * Decodes a frame laid out as ParamsRequest writes it into a new ConfigRecord, reading each
 * setting from the same offsets. The first byte must equal the marker given to the base
 * constructor, or a bare Exception is thrown.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.albala.ConfigRecord;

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
        byte pair = fromAsciiPair(data, 4);

        // Bit 2 of the first pair gives the type code and bits 0-1 give the subtype. A pair of 6
        // yields type 1 and subtype 2, and any higher bits are dropped.
        byte temp = (byte) (pair & 0x4);
        temp >>= 2;
        params.setTypeCode(temp);

        temp = (byte) (pair & 0x3);
        params.setSubtype(temp);

        pair = fromAsciiPair(data, 6);
        // Only the lowest bit of the version pair is kept, so a version of 3 reads back as 1.
        temp = (byte) (pair & 0x1);
        params.setVersion(temp);

        pair = fromAsciiPair(data, 8);
        params.setFlags(pair);

        pair = fromAsciiPair(data, 10);
        params.setSlotBits(pair);

        // The traffic limits are four-character quads at 12 and 16. The remaining six settings are
        // single pairs from 20 to 30.
        short quad = fromAsciiQuad(data, 12);
        params.setMinTraffic(quad);

        quad = fromAsciiQuad(data, 16);
        params.setMaxTraffic(quad);

        pair = fromAsciiPair(data, 20);
        params.setMinNullRatio(pair);
        pair = fromAsciiPair(data, 22);
        params.setMaxNullRatio(pair);
        pair = fromAsciiPair(data, 24);
        params.setActivationDelay(pair);
        pair = fromAsciiPair(data, 26);
        params.setRestoreDelay(pair);
        pair = fromAsciiPair(data, 28);
        params.setPatTimeout(pair);
        pair = fromAsciiPair(data, 30);
        params.setSwapPriority(pair);
    }


    // =========================================================================
    // === Getters & Setters ===================================================

    public final ConfigRecord getParams() {
        return params;
    }
}
