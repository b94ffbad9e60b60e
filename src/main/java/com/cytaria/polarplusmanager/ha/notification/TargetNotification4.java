/*
 * Notification with type code 4 that carries one AbstractHandler, stored by the constructor and
 * returned unchanged by getTarget.
 */
package com.cytaria.polarplusmanager.ha.notification;

import com.cytaria.polarplusmanager.failover.AbstractHandler;

public final class TargetNotification4 extends Notification {
    private AbstractHandler target;

    public final AbstractHandler getTarget() {
        return target;
    }

    public TargetNotification4(final AbstractHandler target) {
        super(4);
        this.target = target;
    }
}
