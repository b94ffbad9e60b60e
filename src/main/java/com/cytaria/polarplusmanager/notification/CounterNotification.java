/*
 * Creates a notification with the fixed type code 1281. Only that type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

public final class CounterNotification extends Notification {
	public CounterNotification(int counter) {
		super(1281);
	}
}
