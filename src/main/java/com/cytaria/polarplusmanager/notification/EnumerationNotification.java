/*
 * Wraps an Enumeration in a notification with the fixed type code 1537. getItems returns that same
 * object, so elements read by one caller are no longer available to the next.
 */
package com.cytaria.polarplusmanager.notification;

import java.util.Enumeration;

public final class EnumerationNotification extends Notification {
	private Enumeration items;
	
	public EnumerationNotification(Enumeration items) {
		super(1537);
		this.items = items;
	}
	
	/**
	 * Returns the items of this notification.
	 */
	public final Enumeration getItems() {
		return items;
	}
}
