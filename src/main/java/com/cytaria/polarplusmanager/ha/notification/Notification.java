/*
 * Base for the notification classes. It holds one integer type code, fixed by each subclass
 * constructor.
 */
package com.cytaria.polarplusmanager.ha.notification;

public class Notification {
    private int type;

    protected Notification(final int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }
}
