/*
 * Parses a frame with marker 100 holding the address, channel and a 16-bit sequence from bytes 4
 * and 5. PacketParser uses it for group 2, while the same marker in group 3 goes to
 * SequenceNotice.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.ByteUtils;

public final class SequenceReply extends Response {

    short sequence;


    // =========================================================================
    // === Constructors ========================================================

    public SequenceReply(byte[] data) throws Exception {
        super((byte) 100);

        if (data[0] != marker)
            throw new Exception();

        this.address = fromAsciiPair(data, 1);
        this.channel = lowNibble(data[3]);
        // Read as raw bits rather than ASCII pairs, so a set top bit gives a negative short.
        this.sequence = (short) ByteUtils.readBits(data, 4, 0, 16);
    }


    // =========================================================================
    // === Getters & Setters ===================================================

    public final short getSequence() {
        return sequence;
    }
}
