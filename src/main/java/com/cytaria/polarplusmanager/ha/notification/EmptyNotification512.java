/*
 * Notification that carries no data, only the fixed type code 512.
 */
package com.cytaria.polarplusmanager.ha.notification;

public final class EmptyNotification512 extends Notification {

    public EmptyNotification512(){
        super(512);
    }
}
