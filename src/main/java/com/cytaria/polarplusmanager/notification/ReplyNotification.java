/*
 * Creates a notification with the fixed type code 2050 from a device entry. Only the type is
 * exposed.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

public final class ReplyNotification extends Notification {
	public ReplyNotification(AbstractDevice entry) {
		super(2050);
	}
}
