/*
 * Notification with type code 1 that carries a single Feed, stored by the constructor and returned
 * unchanged by getSource.
 */
package com.cytaria.polarplusmanager.ha.notification;

import com.cytaria.polarplusmanager.failover.Feed;

public final class SourceNotification1 extends Notification {
    private Feed source;

    public final Feed getSource() {
        return source;
    }

    public SourceNotification1(final Feed source) {
        super(1);
        this.source = source;
    }
}
