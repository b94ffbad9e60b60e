/*
 * Creates a notification with the fixed type code 2051. Its only accessor is the inherited
 * getType.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

public final class AckNotification extends Notification {
	public AckNotification(AbstractDevice entry) {
		super(2051);
	}
}
