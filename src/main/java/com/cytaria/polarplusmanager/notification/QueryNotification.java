/*
 * Wraps a ServiceInfo query in a notification with the fixed type code 1302. The null initializer
 * is overwritten by the constructor's assignment.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.ServiceInfo;

public final class QueryNotification extends Notification {
	private ServiceInfo query = null;
	
	public QueryNotification(ServiceInfo query) {
		super(1302);
		this.query = query;
	}
	
	/**
	 * Returns the query of this notification.
	 */
	public final ServiceInfo getQuery() {
		return query;
	}
}
