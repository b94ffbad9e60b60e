/*
 * Wraps a ServiceInfo request in a notification with the fixed type code 1301. getRequest returns
 * the same reference that was passed to the constructor.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.ServiceInfo;

public final class RequestNotification extends Notification {
	private ServiceInfo request = null;
	
	public RequestNotification(ServiceInfo request) {
		super(1301);
		this.request = request;
	}

	/**
	 * Returns the request of this notification.
	 */
	public final ServiceInfo getRequest() {
		return request;
	}
}
