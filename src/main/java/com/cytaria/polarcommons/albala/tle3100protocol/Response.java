/*
 * Base for parsed incoming frames, passing only the marker to TleFrame.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

public abstract class Response extends TleFrame {

    public Response(byte marker) {
        super(marker);
    }
}
