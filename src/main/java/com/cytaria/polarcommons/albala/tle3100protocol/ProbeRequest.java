/*
 * Builds a probe frame with marker 115 in an 11-byte array: address pair, channel digit, checksum
 * pair at 4 and a line feed at 6.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

public final class ProbeRequest extends Request {


    public ProbeRequest() {
        super((byte) 115);
    }


    // =========================================================================
    // === Public methods ======================================================

    @Override
    public final byte[] toBytes() {
        byte[] data = new byte[11];

        data[0] = marker;
        System.arraycopy(toAsciiPair(address), 0, data, 1, 2);
        data[3] = toAsciiDigit(channel);
        // Taken before bytes 4 to 6 are written, while they are still zero.
        byte checksum = checksum(data);
        System.arraycopy(toAsciiPair(checksum), 0, data, 4, 2);
        data[6] = '\n';

        return data;
    }
}
