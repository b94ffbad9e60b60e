/*
 * Turns a raw buffer into one of four packet classes by reading its first 32 bits as a type code;
 * each chosen constructor checks that code again.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.ByteUtils;

public final class PacketFactory {

    public static Packet parse(byte[] data) {
        Packet packet = null;

        try {
            switch(ByteUtils.readBits(data, 0, 0, 32)) {
                case 1057030402:
                    packet = new DeviceMac(data, 0);
                    break;

                case 1543569664:
                    packet = new DeviceInfo(data, 0);
                    break;

                case 553713920:
                    packet = new ExtendedDeviceInfo(data, 0);
                    break;

                case 2080440578:
                    packet = new IpConfig(data, 0);
                    break;

                default:
                    break;
            }
        } catch (Exception e) { }

        // Null covers both an unknown type code and any exception from a short or malformed
        // buffer.
        return packet;
    }
}
