package com.cytaria.polarcommons.sap;

import com.cytaria.polarcommons.ByteUtils;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Implementation of Session Announcement Protocol (SAP). (RFC 2974)
 */
public final class SapPacket {
    /** Version (3 bits). */
    private byte version;
    /** 0 == IPv4, 1 == IPv6. */
    private byte addressType;
    /** 0 == announcement, 1 == deletion. */
    private byte messageType;
    /** Encrypted bit. */
    private boolean encrypted;
    /** Compressed bit. */
    private boolean compressed;
    /** Length of authentication data (4 bytes blocks). */
    private byte authLength;
    /** Random identifier. */
    private short messageIdHash;
    /** Primary IP address. */
    private InetAddress originSource;
    /** Authentication data field. */
    private byte[] authData;
    /** MIME type of the payload. */
    private String payloadType;
    /** The payload. */
    private byte[] payload;

    /**
     * Creates new SAP packet.
     */
    public SapPacket() {
        version = 1;
        addressType = 0;
        messageType = 0;
        encrypted = false;
        compressed = false;
        authLength = 0;
        messageIdHash = 1;

        try {
            originSource = InetAddress.getLocalHost();
        } catch (final Exception e) {
        }

        payloadType = "application/sdp";
    }

    /**
     * Creates a SAP packet from a byte array.
     * @param sapPacket the input data as byte array.
     * @param packetLength defines the packet's end in the byte array.
     * @throws Exception on SAP version mismatch.
     */
    public SapPacket(final byte[] sapPacket, final int packetLength) throws Exception {
        // header.
        int index = 0;

        if (packetLength < 4 || packetLength > sapPacket.length) {
            throw new Exception("Invalid SAP packet length.");
        }

        // version (3).
        version = (byte) ByteUtils.readBits(sapPacket, index, 0, 3);

        if (version != 1) {
            throw new Exception("No valid SAP version.");
        }

        // address type (1).
        addressType = (byte) ByteUtils.readBits(sapPacket, index, 3, 1);

        // reserved (1).

        // message type (1).
        messageType = (byte) ByteUtils.readBits(sapPacket, index, 5, 1);

        // encrypted (1).
        if (ByteUtils.readBits(sapPacket, index, 6, 1) == 1) {
            encrypted = true;
        } else {
            encrypted = false;
        }

        // compressed (1).
        if (ByteUtils.readBits(sapPacket, index, 7, 1) == 1) {
            compressed = true;
        } else {
            compressed = false;
        }

        // next byte.
        index++;

        // auth length (8).
        authLength = (byte) ByteUtils.readBits(sapPacket, index, 0, 8);

        // next byte.
        index += 1;

        // randomly generated hash (16)
        messageIdHash = (short) ByteUtils.readBits(sapPacket, index, 0, 16);

        // next 2 bytes.
        index += 2;

        // fetch source IPv4/IPv6 address.
        int sourceAddresslength = 0;

        switch (addressType) {
        case 0:
            sourceAddresslength = 4;
            break;
        case 1:
            sourceAddresslength = 16;
            break;
        default:
            break;
        }

        if (index + sourceAddresslength > packetLength) {
            throw new Exception("Truncated SAP origin source.");
        }

        final byte[] sourceAddress = new byte[sourceAddresslength];

        System.arraycopy(sapPacket, index, sourceAddress, 0, sourceAddresslength);

        originSource = InetAddress.getByAddress(sourceAddress);

        index += sourceAddresslength;

        // authentication data (32-bit blocks).
        final int authDataLength = (authLength & 0xFF) * 4;

        if (index + authDataLength > packetLength) {
            throw new Exception("Truncated SAP authentication data.");
        }

        authData = new byte[authDataLength];

        System.arraycopy(sapPacket, index, authData, 0, authData.length);

        index += authData.length;

        // fetch payload type.
        int payloadTypeLength = 0;

        if (index + 3 > packetLength) {
            throw new Exception("Truncated SAP payload.");
        }

        if (!new String(sapPacket, index, 3).equals("v=0")) {
            // parse the length of the payload type and create a new string from it.
            while (index + payloadTypeLength < packetLength && sapPacket[index + payloadTypeLength] != 0) {
                payloadTypeLength++;
            }

            if (index + payloadTypeLength >= packetLength) {
                throw new Exception("Unterminated SAP payload type.");
            }

            payloadType = new String(sapPacket, index, payloadTypeLength);

            index += payloadTypeLength + 1;
        } else {
            payloadType = "application/sdp";
        }

        // actual payload data.
        payload = new byte[packetLength - index];

        System.arraycopy(sapPacket, index, payload, 0, payload.length);
    }

    /** @return message type (0 == announcement, 1 == deletion). */
    public final byte getMessageType() {
        return messageType;
    }

    /**
     * Sets SAP message type
     * (Announcement or Deletion).
     * @param newMessageType
     * <ul>
     * <li>0 - announcement</li>
     * <li>1 - deletion</li>
     * </ul>
     */
    public final void setMessageType(final byte newMessageType) {
        this.messageType = newMessageType;
    }

    /**
     * Sets message ID hash.
     * @param newHashValue a randomly generated hash value.
     */
    public final void setMessageIdHash(final short newHashValue) {
        this.messageIdHash = newHashValue;
    }

    /**
     * Sets IP address of originator.
     * @param newAddress IPv4 or IPv6 address as InetAddress.
     */
    public final void setOriginSource(final InetAddress newAddress) {
        this.originSource = newAddress;
        this.addressType = (byte) (newAddress instanceof Inet6Address ? 1 : 0);
    }

    /** @return the payload type (e.g. application/sdp). */
    public final String getPayloadType() {
        return payloadType;
    }

    /** @return the payload of this packet. */
    public final byte[] getPayload() {
        return payload;
    }

    /**
     * Sets the paylod of the SAP packet.
     * @param data the payload data.
     */
    public final void setPayload(final byte[] data) {
        payload = data;
    }

    /**
     * Returns this SAP packet as byte array.
     * @return a byte array.
     */
    public final byte[] toBytes() {
        int index = 0;
        int sourceAddressLength = 0;

        // find IPv4 or IPv6.
        if (addressType == 0) {
            sourceAddressLength = 4;
        } else {
            sourceAddressLength = 16;
        }

        int payloadTypeLength = 0;

        if (payloadType != null) {
            payloadTypeLength = payloadType.length() + 1;
        }

        // 4 bytes header + sourceAddressLength + authLength + payloadTypeLength + payloadLength.
        byte[] packet = new byte[4 + sourceAddressLength + (authLength & 0xFF) * 4 + payloadTypeLength + payload.length];

        // version.
        packet[index] = (byte) (version << 5);

        // IPv6.
        if (addressType == 1) {
            packet[index] += 1 << 4;
        }

        // DEL.
        if (messageType == 1) {
            packet[index] += 1 << 2;
        }

        // encrypted.
        if (encrypted) {
            packet[index] += 1 << 1;
        }

        // compressed.
        if (compressed) {
            packet[index]++;
        }

        index++;

        // auth length.
        packet[index] = authLength;

        index++;

        // add msgIdHash.
        byte[] bytePackets = ByteUtils.shortToBytes(messageIdHash);

        System.arraycopy(bytePackets, 0, packet, index, 2);

        index += 2;

        // originSource.
        try {
            bytePackets = originSource.getAddress();

            System.arraycopy(bytePackets, 0, packet, index, bytePackets.length);
        } catch (final Exception e) {
        }

        index += sourceAddressLength;

        // authData.
        if (authLength != 0) {
            System.arraycopy(authData, 0, packet, index, ((authLength & 0xFF) * 4));

            index += (authLength & 0xFF) * 4;
        }

        // payloadType.
        if (payloadType != null) {
            System.arraycopy(payloadType.getBytes(), 0, packet, index, payloadType.length());

            index += payloadType.length();

            packet[index] = 0;

            index++;
        }

        // payload.
        System.arraycopy(payload, 0, packet, index, payload.length);

        return packet;
    }
}
