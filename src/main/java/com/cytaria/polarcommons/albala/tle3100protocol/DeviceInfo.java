/*
 * Converts a device's network settings between fields and a binary packet. The packet holds a
 * 32-bit type word, then 6-byte remote and local MAC addresses, a 4-byte device id, and 4-byte
 * IPv4 address, subnet mask and gateway. The device name fills the rest. The parsing constructor
 * and toBytes use this order, and the private helpers turn the device id between two-number text
 * and 4 bytes.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.ByteUtils;
import java.net.InetAddress;

public final class DeviceInfo extends Packet {

    private String deviceId;
    private InetAddress ipAddress;
    private InetAddress subnetMask;
    private InetAddress gateway;
    private String deviceName;


    // =========================================================================
    // === Constructors ========================================================

    public DeviceInfo() {
        super(1543569664);
    }

    /**
     * The first 32 bits at offset must equal the type given to super, or a bare Exception is
     * thrown before any field is set.
     */
    public DeviceInfo(byte[] data, int offset) throws Exception {
        super(1543569664);

        if (ByteUtils.readBits(data, offset, 0, 32) != this.type)
            throw new Exception();

        // Each step moves offset past one field, so the fields start 4, 10, 16, 20, 24, 28 and 32
        // bytes in, which is where toBytes writes them.
        offset += 4;
        System.arraycopy(data, offset, remoteMac, 0, 6);
        offset += 6;
        System.arraycopy(data, offset, localMac, 0, 6);

        offset += 6;
        byte[] inetAddrBytes = new byte[4];
        System.arraycopy(data, offset, inetAddrBytes, 0, 4);
        this.deviceId = decodeDeviceId(inetAddrBytes);

        offset += 4;
        System.arraycopy(data, offset, inetAddrBytes, 0, 4);
        this.ipAddress = InetAddress.getByAddress(inetAddrBytes);

        offset += 4;
        System.arraycopy(data, offset, inetAddrBytes, 0, 4);
        this.subnetMask = InetAddress.getByAddress(inetAddrBytes);

        offset += 4;
        System.arraycopy(data, offset, inetAddrBytes, 0, 4);
        this.gateway = InetAddress.getByAddress(inetAddrBytes);

        offset += 4;
        // The name runs to the end of the array, not to a stored length, and is decoded in the
        // platform default charset. trim then drops leading and trailing characters up to space,
        // such as NUL padding.
        this.deviceName = new String(data, offset, data.length - offset);
        this.deviceName = this.deviceName.trim();
    }


    // =========================================================================
    // === Private Methods =====================================================

    private static byte[] encodeDeviceId(String deviceId) {
        // Returns null if there is no dash or either part fails to parse, including for a null
        // deviceId, because every exception is caught.
        byte[] deviceIdBytes = null;

        try {
            int index = deviceId.indexOf("-");
            if (index != -1) {
                deviceIdBytes = new byte[4];

                Short id = new Short(deviceId.substring(0, index));
                System.arraycopy(ByteUtils.shortToBytes(id.shortValue()), 0, deviceIdBytes, 0, 2);

                // The second part is parsed as an int and then narrowed, so 65535 is accepted as
                // 0xFFFF. The first part goes through Short and throws above 32767. For example,
                // "12-00345" gives 12 and 345.
                id = (short) Integer.parseInt(deviceId.substring(index+1));
                System.arraycopy(ByteUtils.shortToBytes(id.shortValue()), 0, deviceIdBytes, 2, 2);
            }
        } catch (Exception e) {
            deviceIdBytes = null;
        }

        return deviceIdBytes;
    }

    // Two 16-bit values, written as "<first>-<second padded to 5 digits>"
    private static String decodeDeviceId(byte[] data) {
        // The first value is printed signed after the short cast. The second is masked with 0xffff
        // and zero-padded, so 42 becomes "00042".
        String deviceId = "";

        try {
            short id = (short) ByteUtils.readBits(data, 0, 0, 16);
            deviceId += Short.toString(id);

            id = (short) ByteUtils.readBits(data, 2, 0, 16);
            String id2 = Integer.toString(id & 0xffff);
            while (id2.length() < 5)
                id2 = "0" + id2;

            deviceId += "-" + id2;
        } catch (Exception e) {
            deviceId = null;
        }

        return deviceId;
    }


    // =========================================================================
    // === Getters & Setters ===================================================

    public final InetAddress getIpAddress() {
        return ipAddress;
    }

    public final InetAddress getSubnetMask() {
        return subnetMask;
    }

    public final InetAddress getGateway() {
        return gateway;
    }


    // =========================================================================
    // === Public methods ======================================================

    @Override
    public final byte[] toBytes() throws Exception {
        // Output is 32 bytes plus the name's default-charset bytes, with no padding. If
        // encodeDeviceId returns null, System.arraycopy throws NullPointerException.
        byte[] nameBytes = deviceName.getBytes();
        byte[] data = new byte[32 + nameBytes.length];
        System.arraycopy(ByteUtils.intToBytes(this.type), 0, data, 0, 4);
        System.arraycopy(remoteMac, 0, data, 4, 6);
        System.arraycopy(localMac, 0, data, 10, 6);
        System.arraycopy(encodeDeviceId(deviceId), 0, data, 16, 4);
        System.arraycopy(ipAddress.getAddress(), 0, data, 20, 4);
        System.arraycopy(subnetMask.getAddress(), 0, data, 24, 4);
        System.arraycopy(gateway.getAddress(), 0, data, 28, 4);
        System.arraycopy(nameBytes, 0, data, 32, nameBytes.length);
        return data;
    }
}
