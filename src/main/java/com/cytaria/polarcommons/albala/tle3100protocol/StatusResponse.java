/*
 * Parses a status reply with marker 115 into a new Status. It reads two flag pairs at 4 and 6 and
 * the primary and secondary thresholds at 8 and 10. Count and limit are read as quads at 12 and
 * 16, and mode and level as pairs at 20 and 22.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.albala.Threshold;
import com.cytaria.polarcommons.albala.Status;

public final class StatusResponse extends Response {

    private Status status;


    // =========================================================================
    // === Constructors ========================================================

    public StatusResponse(byte[] data) throws Exception {
        super((byte) 115);

        if (data[0] != marker)
            throw new Exception();

        this.address = fromAsciiPair(data, 1);
        this.channel = lowNibble(data[3]);

        this.status = new Status();
        byte temp = fromAsciiPair(data, 4);
        // The byte widens with sign extension, so the mask matches exactly when bit 7 is set: 0x80
        // becomes 0xffffff80 and yields true, while 0x7f yields false.
        boolean temp2 = (temp & 0xffffff80) == 0xffffff80? true : false;
        status.setEnabled(temp2);
        temp = fromAsciiPair(data, 6);
        // The same bit-7 test sets the active flag.
        temp2 = (temp & 0xffffff80) == 0xffffff80? true : false;
        status.setActive(temp2);
        temp = fromAsciiPair(data, 8);
        Threshold primary = new Threshold(temp);
        status.setPrimary(primary);
        temp = fromAsciiPair(data, 10);
        Threshold secondary = new Threshold(temp);
        status.setSecondary(secondary);
        short temp1 = fromAsciiQuad(data, 12);
        status.setCount(temp1);
        temp1 = fromAsciiQuad(data, 16);
        status.setLimit(temp1);
        temp = fromAsciiPair(data, 20);
        status.setMode(temp);
        temp = fromAsciiPair(data, 22);
        status.setLevel(temp);
    }


    // =========================================================================
    // === Getters & Setters ===================================================

    public final Status getStatus() {
        return status;
    }
}
