/*
 * Notification that has no fields of its own, only the fixed type code 1025.
 */
package com.cytaria.polarplusmanager.ha.notification;

public final class ModeNotification1025 extends Notification {

    public ModeNotification1025(){
        super(1025);
    }
}
