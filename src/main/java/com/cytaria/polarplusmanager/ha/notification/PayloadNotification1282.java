/*
 * Notification with type code 1282 that carries one EncoderEntry. The constructor sets it,
 * getPayload returns it, and no member changes it.
 */
package com.cytaria.polarplusmanager.ha.notification;

import com.cytaria.polarplusmanager.failover.EncoderEntry;

public final class PayloadNotification1282 extends Notification {
    private EncoderEntry payload;

    public PayloadNotification1282(final EncoderEntry payload) {
        super(1282);
        this.payload = payload;
    }

    public final EncoderEntry getPayload() {
        return payload;
    }
}
