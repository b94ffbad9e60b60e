/*
 * Wraps an AbstractDevice payload in a notification with the fixed type code 25. getPayload
 * returns the stored reference.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

public final class PayloadNotification extends Notification {
	/**
	 * The null initializer runs before the constructor body, so the field ends up holding the
	 * constructor argument.
	 */
	private AbstractDevice payload = null;
	
	public PayloadNotification(AbstractDevice payload) {
		super(25);
		this.payload = payload;
	}
	
	/**
	 * Returns the payload of this notification.
	 */
	public final AbstractDevice getPayload() {
		return payload;
	}
}
