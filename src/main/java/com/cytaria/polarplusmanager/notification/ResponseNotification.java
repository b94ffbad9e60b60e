/*
 * Wraps an ItemRegistry response in a notification with the fixed type code 10. getResponse
 * returns the same reference that was passed to the constructor.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.ItemRegistry;

public final class ResponseNotification extends Notification {
	private ItemRegistry response;
	
	public ResponseNotification(ItemRegistry response) {
		super(10);
		this.response = response;
	}
	
	/**
	 * Returns the response of this notification.
	 */
	public final ItemRegistry getResponse() {
		return response;
	}
}
