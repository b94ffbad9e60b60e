/*
 * Notification that carries no data, only the fixed type code 1024.
 */
package com.cytaria.polarplusmanager.ha.notification;

public final class EmptyNotification1024 extends Notification {

    public EmptyNotification1024(){
        super(1024);
    }
}
