/*
 * Creates a notification with the fixed type code 4352. It takes no constructor arguments.
 */
package com.cytaria.polarplusmanager.notification;

public final class HelloNotification extends Notification {
	public HelloNotification() {
		super(4352);
	}
}
