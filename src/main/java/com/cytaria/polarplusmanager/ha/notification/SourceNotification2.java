/*
 * Notification with type code 2 that carries a single Feed, stored by the constructor and returned
 * unchanged by getSource.
 */
package com.cytaria.polarplusmanager.ha.notification;

import com.cytaria.polarplusmanager.failover.Feed;

public final class SourceNotification2 extends Notification {
    private Feed source;

    public final Feed getSource() {
        return source;
    }

    public SourceNotification2(final Feed source) {
        super(2);
        this.source = source;
    }
}
