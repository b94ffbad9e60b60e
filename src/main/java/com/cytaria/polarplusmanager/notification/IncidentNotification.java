/*
 * Wraps a RoutingTable incident in a notification with the fixed type code 1297. getIncident
 * returns the same reference that was passed to the constructor.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.RoutingTable;

public final class IncidentNotification extends Notification {
	private RoutingTable incident;
	
	public IncidentNotification(RoutingTable incident) {
		super(1297);
		this.incident = incident;
	}
	
	/**
	 * Returns the incident of this notification.
	 */
	public final RoutingTable getIncident() {
		return incident;
	}
}
