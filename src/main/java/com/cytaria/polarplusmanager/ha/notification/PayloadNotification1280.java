/*
 * Notification with type code 1280 that carries one EncoderEntry. The constructor sets it,
 * getPayload returns it, and no member changes it.
 */
package com.cytaria.polarplusmanager.ha.notification;

import com.cytaria.polarplusmanager.failover.EncoderEntry;

public final class PayloadNotification1280 extends Notification {
    private EncoderEntry payload;

    public final EncoderEntry getPayload() {
        return payload;
    }

    public PayloadNotification1280(final EncoderEntry payload) {
        super(1280);
        this.payload = payload;
    }
}
