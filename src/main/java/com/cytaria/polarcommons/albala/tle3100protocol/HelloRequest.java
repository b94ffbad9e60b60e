/*
 * Builds the 7-byte hello frame with marker 105: address pair, channel digit, checksum pair and a
 * line feed.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

public final class HelloRequest extends Request {

    public HelloRequest() {
        super((byte) 105);
    }


    // =========================================================================
    // === Public methods ======================================================

    @Override
    public final byte[] toBytes() {
        byte[] data = new byte[7];

        data[0] = marker;
        System.arraycopy(toAsciiPair(address), 0, data, 1, 2);
        data[3] = toAsciiDigit(channel);
        // Bytes 4 to 6 are still zero when the checksum is taken, so it must be computed before
        // they are filled.
        byte checksum = checksum(data);
        System.arraycopy(toAsciiPair(checksum), 0, data, 4, 2);
        data[6] = '\n';

        return data;
    }

}
