/*
 * Creates a notification with the fixed type code 1280 from a String. Only the type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

public final class LabelNotification extends Notification {
	public LabelNotification(String label) {
		super(1280);
	}
}
