/*
 * Creates a notification with the fixed type code 1282. Only that type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

public final class NumberNotification extends Notification {
	public NumberNotification(long number) {
		super(1282);
	}
}
