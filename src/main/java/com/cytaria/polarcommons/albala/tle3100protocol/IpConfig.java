/*
 * Reads and writes a 38-byte IP configuration packet: 32-bit type code, local MAC, remote MAC, ten
 * reserved bytes, then IPv4 address, subnet mask and gateway at offsets 26, 30 and 34. Parsing
 * fills all fields from a buffer. The no-argument constructor leaves the three addresses null, so
 * the setters must supply them before toBytes.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.ByteUtils;
import java.net.InetAddress;

public final class IpConfig extends Packet {

    private InetAddress ipAddress;
    private InetAddress subnetMask;
    private InetAddress gateway;


    // =========================================================================
    // === Constructors ========================================================

    public IpConfig() {
        super(2080440578);
    }

    public IpConfig(byte[] data, int offset) throws Exception {
        super(2080440578);
        if (ByteUtils.readBits(data, offset, 0, 32) != this.type)
            throw new Exception();
        offset += 4;
        // Here the local MAC precedes the remote one, the reverse of the device-info packets.
        System.arraycopy(data, offset, localMac, 0, 6);
        offset += 6;
        System.arraycopy(data, offset, remoteMac, 0, 6);
        // The offset moves from 10 to 26: six bytes for the remote MAC plus the ten reserved ones.
        offset += 6 + 10; // skip reserved bytes
        byte[] inetAddrBytes = new byte[4];
        System.arraycopy(data, offset, inetAddrBytes, 0, 4);
        this.ipAddress = InetAddress.getByAddress(inetAddrBytes);
        offset += 4;
        System.arraycopy(data, offset, inetAddrBytes, 0, 4);
        this.subnetMask = InetAddress.getByAddress(inetAddrBytes);
        offset += 4;
        System.arraycopy(data, offset, inetAddrBytes, 0, 4);
        this.gateway = InetAddress.getByAddress(inetAddrBytes);
    }


    // =========================================================================
    // === Public methods ======================================================

    public final void setIpAddress(InetAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public final void setSubnetMask(InetAddress subnetMask) {
        this.subnetMask = subnetMask;
    }

    public final void setGateway(InetAddress gateway) {
        this.gateway = gateway;
    }


    @Override
    public final byte[] toBytes() throws Exception {
        // Bytes 16 to 25 are never written and so go out as zeros.
        byte[] data = new byte[38];
        System.arraycopy(ByteUtils.intToBytes(this.type), 0, data, 0, 4);
        System.arraycopy(localMac, 0, data, 4, 6);
        System.arraycopy(remoteMac, 0, data, 10, 6);
        // Only the first four bytes of each getAddress result are copied, so each address must
        // yield at least four.
        System.arraycopy(ipAddress.getAddress(), 0, data, 26, 4);
        System.arraycopy(subnetMask.getAddress(), 0, data, 30, 4);
        System.arraycopy(gateway.getAddress(), 0, data, 34, 4);
        return data;
    }
}
