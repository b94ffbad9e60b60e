/*
 * Creates a notification with the fixed type code 1536. Only that type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

public final class CountNotification extends Notification {
	public CountNotification(int count) {
		super(1536);
	}
}
