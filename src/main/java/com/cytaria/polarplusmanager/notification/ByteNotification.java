/*
 * Creates a notification with the fixed type code 769. Only that type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

public final class ByteNotification extends Notification {
	public ByteNotification(byte stream)  {
		super(769);
	}
}
