/*
 * Wraps a StreamInfo user in a notification with the fixed type code 7. getUser returns the same
 * reference that was passed to the constructor.
 */
package com.cytaria.polarplusmanager.notification;

import zenraro.application.user.StreamInfo;

public final class UserNotification extends Notification {
	private StreamInfo user;
	
	public UserNotification(StreamInfo user) {
		super(7);
		this.user = user;
	}
	
	/**
	 * Returns the user of this notification.
	 */
	public final StreamInfo getUser() {
		return user;
	}
}
