/*
 * Creates a notification with the fixed type code 1283. Only that type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.ByteTag;

public final class ByteTagNotification extends Notification {
	public ByteTagNotification(ByteTag stream)  {
		super(1283);
	}
}
