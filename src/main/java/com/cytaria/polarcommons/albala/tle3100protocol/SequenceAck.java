/*
 * Parses a sequence acknowledgement with marker 101. After the marker check it reads the address
 * and channel, then a 16-bit sequence number from bytes 4 and 5.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.ByteUtils;

public final class SequenceAck extends Response {

    short sequence;


    // =========================================================================
    // === Constructors ========================================================

    public SequenceAck(byte[] data) throws Exception {
        super((byte) 101);

        if (data[0] != marker)
            throw new Exception();

        this.address = fromAsciiPair(data, 1);
        this.channel = lowNibble(data[3]);
        // Unlike the other fields, the sequence is read as raw bits with ByteUtils rather than
        // decoded from ASCII.
        this.sequence = (short) ByteUtils.readBits(data, 4, 0, 16);
    }


    // =========================================================================
    // === Getters & Setters ===================================================

    public final short getSequence() {
        return sequence;
    }
}
