/*
 * Notification that carries no data, only the fixed type code 768.
 */
package com.cytaria.polarplusmanager.ha.notification;

public final class EmptyNotification768 extends Notification {
    public EmptyNotification768(){
        super(768);
    }
}
