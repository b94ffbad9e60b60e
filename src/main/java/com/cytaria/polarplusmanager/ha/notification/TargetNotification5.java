/*
 * Notification with type code 5 that carries one AbstractHandler, stored by the constructor and
 * returned unchanged by getTarget.
 */
package com.cytaria.polarplusmanager.ha.notification;

import com.cytaria.polarplusmanager.failover.AbstractHandler;

public final class TargetNotification5 extends Notification {
    private AbstractHandler target;

    public final AbstractHandler getTarget() {
        return target;
    }

    public TargetNotification5(final AbstractHandler target) {
        super(5);
        this.target = target;
    }
}
