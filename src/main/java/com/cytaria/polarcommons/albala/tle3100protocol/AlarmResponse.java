/*
 * Parses an alarm reply frame into a Status holding two Threshold values. The base constructor
 * sets the expected marker, and the first byte must match it. After that, the address, the channel
 * and the two threshold pairs are read from fixed offsets.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.albala.Threshold;
import com.cytaria.polarcommons.albala.Status;
import com.cytaria.polarcommons.albala.Tle3100Defaults;

public final class AlarmResponse extends Response {

    private Tle3100Defaults request;

    private Status status;


    // =========================================================================
    // === Constructors ========================================================

    public AlarmResponse(byte[] data) throws Exception {
        super((byte) 97);

        // A mismatched first byte fails with a bare Exception. An empty array fails earlier, with
        // ArrayIndexOutOfBoundsException.
        if (data[0] != marker)
            throw new Exception();

        this.address = fromAsciiPair(data, 1);
        this.channel = lowNibble(data[3]);

        this.request = new Tle3100Defaults();
        this.status = new Status();
        // Bytes 4 and 5 are skipped. The primary threshold comes from offset 6 and the secondary
        // from offset 8.
        byte tempByte = fromAsciiPair(data, 6);
        Threshold primary = new Threshold(tempByte);
        status.setPrimary(primary);

        tempByte = fromAsciiPair(data, 8);
        Threshold secondary = new Threshold(tempByte);
        status.setSecondary(secondary);
    }


    // =========================================================================
    // === Getters & Setters ===================================================

    public final Status getStatus() {
        return status;
    }
}
