/*
 * Wraps an AbstractDevice body in a notification with the fixed type code 2049. getBody returns
 * the same reference the constructor received.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

public final class BodyNotification extends Notification {
	private AbstractDevice body;
	
	public BodyNotification(AbstractDevice body) {
		super(2049);
		this.body = body;
	}
	
	/**
	 * Returns the body of this notification.
	 */
	public final AbstractDevice getBody() {
		return body;
	}
}
