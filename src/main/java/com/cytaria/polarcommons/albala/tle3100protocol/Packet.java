/*
 * Base for the binary packets that PacketFactory builds. It holds the 32-bit type code that each
 * subclass fixes in its constructor, and two 6-byte MAC buffers that the parse constructors copy
 * into and toBytes copies out of.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

public abstract class Packet {

    protected int type;
    protected byte[] localMac;
    protected byte[] remoteMac;


    // =========================================================================
    // === Constructors ========================================================

    public Packet(int type) {
        this.localMac = new byte[6];
        this.remoteMac = new byte[6];
        this.type = type;
    }


    // =========================================================================
    // === Getters & Setters ===================================================

    public final void setLocalMac(byte[] localMac) {
        // Stores the array as given; subclasses copy exactly six bytes from it, so it needs at
        // least six.
        this.localMac = localMac;
    }

    public final byte[] getRemoteMac() {
        return remoteMac;
    }

    public final void setRemoteMac(byte[] remoteMac) {
        this.remoteMac = remoteMac;
    }


    // =========================================================================
    // === Abstract methods ====================================================

    public abstract byte[] toBytes() throws Exception;
}
