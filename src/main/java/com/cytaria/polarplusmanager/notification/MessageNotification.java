/*
 * Wraps an AbstractDevice message in a notification with the fixed type code 2048. getMessage
 * returns the same reference that was passed to the constructor.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

public final class MessageNotification extends Notification {
	private AbstractDevice message;

	public MessageNotification(AbstractDevice message) {
		super(2048);
		this.message = message;
	}
	
	/**
	 * Returns the message of this notification.
	 */
	public final AbstractDevice getMessage() {
		return message;
	}
}
