/*
 * Carries one StreamInfo inside a Notification created with the fixed value 7.
 */
package com.cytaria.polarplusmanager.notification;

import zenraro.application.user.StreamInfo;

public final class UserNotification extends Notification {
	private StreamInfo service;
	
	public UserNotification(StreamInfo service) {
		super(7);
		// Stored without a null check, so getService can return null.
		this.service = service;
	}
	
	/**
	 * Returns the service of this notification.
	 */
	public final StreamInfo getService() {
		return service;
	}
}
