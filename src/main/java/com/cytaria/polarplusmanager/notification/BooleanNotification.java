/*
 * Creates a notification with the fixed type code 3. Only that type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

public final class BooleanNotification extends Notification {
	public BooleanNotification(boolean state) {
		super(3);
	}
}
