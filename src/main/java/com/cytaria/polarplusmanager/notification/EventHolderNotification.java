/*
 * Wraps a RoutingTable event in a notification with the fixed type code 1296. getEvent returns the
 * same reference that was passed to the constructor.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.RoutingTable;

public final class EventHolderNotification extends Notification {
	private RoutingTable event;
	
	public EventHolderNotification(RoutingTable event) {
		super(1296);
		this.event = event;
	}
	
	/**
	 * Returns the event of this notification.
	 */
	public final RoutingTable getEvent() {
		return event;
	}
}
