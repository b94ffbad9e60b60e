/*
 * Notification that carries no data, only the fixed type code 1026.
 */
package com.cytaria.polarplusmanager.ha.notification;

public final class EmptyNotification1026 extends Notification {

    public EmptyNotification1026(){
        super(1026);
    }
}
