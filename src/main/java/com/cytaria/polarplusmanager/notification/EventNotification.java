/*
 * Creates a notification with the fixed type code 1539 from a RoutingTable. Only the type is
 * exposed.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.RoutingTable;

public final class EventNotification extends Notification {
	public EventNotification(RoutingTable entry) {
		super(1539);
	}
}
