/*
 * Creates a notification with the fixed type code 1792. It takes no constructor arguments.
 */
package com.cytaria.polarplusmanager.notification;

public final class ResetNotification extends Notification {
	public ResetNotification() {
		super(1792);
	}
}
