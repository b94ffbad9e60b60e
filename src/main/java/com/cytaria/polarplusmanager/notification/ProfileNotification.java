/*
 * Wraps a StreamInfo profile in a notification with the fixed type code 8. getProfile returns the
 * same reference the constructor received.
 */
package com.cytaria.polarplusmanager.notification;

import zenraro.application.user.StreamInfo;

public final class ProfileNotification extends Notification {
	private StreamInfo profile;
	
	public ProfileNotification(StreamInfo profile) {
		super(8);
		this.profile = profile;
	}
	
	/**
	 * Returns the profile of this notification.
	 */
	public final StreamInfo getProfile() {
		return profile;
	}
}
