/*
 * Notification that carries no data, only the fixed type code 1537.
 */
package com.cytaria.polarplusmanager.ha.notification;

public final class EmptyNotification1537 extends Notification {

    public EmptyNotification1537(){
        super(1537);
    }
}
