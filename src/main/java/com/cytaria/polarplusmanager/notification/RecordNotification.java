/*
 * Wraps an AbstractDevice record in a notification with the fixed type code 24. getRecord returns
 * the same reference that was passed to the constructor.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

public final class RecordNotification extends Notification {
	private AbstractDevice record = null;
	
	public RecordNotification(AbstractDevice record) {
		super(24);
		this.record = record;
	}
	
	/**
	 * Returns the record of this notification.
	 */
	public final AbstractDevice getRecord() {
		return record;
	}
}
