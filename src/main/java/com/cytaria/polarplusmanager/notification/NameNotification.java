/*
 * Creates a notification with the fixed type code 1. Only that type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

public final class NameNotification extends Notification {
	public NameNotification(String name) {
		super(1);
	}
}
