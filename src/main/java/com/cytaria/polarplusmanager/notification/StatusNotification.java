/*
 * Wraps a MappingTable status in a notification with the fixed type code 1299. getStatus returns
 * the same reference that was passed to the constructor.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.MappingTable;

public final class StatusNotification extends Notification {
	private MappingTable status;
	
	public StatusNotification(MappingTable status) {
		super(1299);
		this.status = status;
	}
	
	/**
	 * Returns the status of this notification.
	 */
	public final MappingTable getStatus() {
		return status;
	}
}
