/*
 * Holds a long timestamp in a notification with the fixed type code 5. getTimestamp returns the
 * value exactly as it was given.
 */
package com.cytaria.polarplusmanager.notification;

public final class TimestampNotification extends Notification {
	private long timestamp;
	
	public TimestampNotification(long timestamp) {
		super(5);
		this.timestamp = timestamp;
	}
	
	/**
	 * Returns the timestamp of this notification.
	 */
	public final long getTimestamp() {
		return timestamp;
	}
}
