/*
 * Creates a notification with the fixed type code 1538 from a RoutingTable. Only the type is
 * exposed.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.RoutingTable;

public final class ConstructNotification extends Notification {
	public ConstructNotification(RoutingTable entry) {
		super(1538);
	}
}
