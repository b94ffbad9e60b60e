/*
 * Base for outgoing frames: subclasses pass their marker up and build the complete frame in
 * toBytes.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

public abstract class Request extends TleFrame {

    public Request(byte marker) {
        super(marker);
    }

    // =========================================================================
    // === Abstract methods ====================================================

    public abstract byte[] toBytes();
}
