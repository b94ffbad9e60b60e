/*
 * Creates a notification with the fixed type code 11. It takes no constructor arguments.
 */
package com.cytaria.polarplusmanager.notification;

public final class EmptyNotification extends Notification {
	public EmptyNotification() {
		super(11);
	}
}
