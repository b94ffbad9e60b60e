/*
 * Creates a notification with the fixed type code 4096 from a String. Only the type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

public final class TextNotification extends Notification {
	public TextNotification(String text) {
		super(4096);
	}
}
