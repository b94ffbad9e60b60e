/*
 * Creates a notification with the fixed type code 256 from a Vector. Only the type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

import java.util.Vector;

public final class ListNotification extends Notification {
	public ListNotification(Vector list) {
		super(256);
	}
}
