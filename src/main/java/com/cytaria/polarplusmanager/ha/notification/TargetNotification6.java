/*
 * Notification with type code 6 that carries one AbstractHandler, stored by the constructor and
 * returned unchanged by getTarget.
 */
package com.cytaria.polarplusmanager.ha.notification;

import com.cytaria.polarplusmanager.failover.AbstractHandler;

public final class TargetNotification6 extends Notification {
    private AbstractHandler target;

    public final AbstractHandler getTarget() {
        return target;
    }

    public TargetNotification6(final AbstractHandler target) {
        super(6);
        this.target = target;
    }
}
