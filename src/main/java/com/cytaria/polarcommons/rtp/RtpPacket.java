package com.cytaria.polarcommons.rtp;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Implementation of RTP (RFC 3550) v2 base RFC.
 */
public final class RtpPacket {
    /** Version (2 bits). */
    private byte version;
    private byte extension;
    /** number of CSRC (4 bits). */
    private byte csrcCount;
    private byte[] payload;
    
    /**
     * Parses a byte array to packet.
     * @param packet the input data as byte array.
     * @throws Exception on RTP version mismatch or invalid header.
     */
    public RtpPacket(final byte[] packet) throws Exception {
        int index = 0;

        version = (byte) ByteUtils.readBits(packet, index, 0, 2);

        if (version != 2) {
            throw new Exception();
        }
        
        extension = (byte) ByteUtils.readBits(packet, index, 3, 1);
        csrcCount = (byte) ByteUtils.readBits(packet, index, 4, 4);
        
        if (csrcCount > 15) {
            throw new Exception();
        }
        
        index = 12 + this.csrcCount * 4;
        
        // extension present.
        if (extension == 1) {
            index += 2;
            index += 2 + ByteUtils.readBits(packet, index, 0, 16) * 4;
            
            if (index > packet.length) {
                throw new Exception();
            }
        }
        
        // payload.
        final int payloadLength = packet.length - index
                - (ByteUtils.readBits(packet, 0, 2, 1) == 1 ? (packet[packet.length - 1] & 0xFF) : 0);
        
        payload = new byte[payloadLength];
        
        System.arraycopy(packet, index, payload, 0, payloadLength);
    }
    
    public RtpPacket() {
        version = 2;
        extension = 0;
        csrcCount = 0;
    }
    
    /** @return payload. */
    public final byte[] getPayload() {
        return payload;
    }
}
