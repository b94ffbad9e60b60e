/*
 * Notification with type code 3 that carries two Feed references, set once in the constructor and
 * read back through getFirst and getSecond.
 */
package com.cytaria.polarplusmanager.ha.notification;

import com.cytaria.polarplusmanager.failover.Feed;

public final class DualSourceNotification extends Notification {
    private Feed first;
    private Feed second;

    public final Feed getFirst() {
        return first;
    }

    public final Feed getSecond() {
        return second;
    }

    public DualSourceNotification(final Feed first, final Feed second) {
        super(3);
        this.first = first;
        this.second = second;
    }
}
