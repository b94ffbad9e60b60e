/*
 * Notification with type code 1281 that carries one EncoderEntry. The constructor sets it,
 * getPayload returns it, and no member changes it.
 */
package com.cytaria.polarplusmanager.ha.notification;

import com.cytaria.polarplusmanager.failover.EncoderEntry;

public final class PayloadNotification1281 extends Notification {
    private EncoderEntry payload;

    public PayloadNotification1281(final EncoderEntry payload) {
        super(1281);
        this.payload = payload;
    }

    public final EncoderEntry getPayload() {
        return payload;
    }
}
