/*
 * Creates a notification with the fixed type code 2304. It takes no constructor arguments.
 */
package com.cytaria.polarplusmanager.notification;

public final class OpenNotification extends Notification {
	public OpenNotification() {
		super(2304);
	}
}
