/*
 * Wraps a TimedKey session in a notification with the fixed type code 15. getSession returns the
 * same reference the constructor received.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.TimedKey;

public final class SessionNotification extends Notification {
	private TimedKey session;
	
	public SessionNotification(TimedKey session) {
		super(15);
		this.session = session;
	}
	
	/**
	 * Returns the session of this notification.
	 */
	public final TimedKey getSession() {
		return session;
	}
}
