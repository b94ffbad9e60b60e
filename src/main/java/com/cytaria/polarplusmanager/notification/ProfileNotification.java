/*
 * Carries one StreamInfo inside a Notification created with the fixed value 8.
 */
package com.cytaria.polarplusmanager.notification;

import zenraro.application.user.StreamInfo;

public final class ProfileNotification extends Notification {
	private StreamInfo service;
	
	public ProfileNotification(StreamInfo service) {
		super(8);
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
