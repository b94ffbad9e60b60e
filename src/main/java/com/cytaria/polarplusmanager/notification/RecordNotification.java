/*
 * Carries one AbstractDevice inside a Notification created with the fixed value 24.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

public final class RecordNotification extends Notification {
	private AbstractDevice device = null;
	
	public RecordNotification(AbstractDevice device) {
		super(24);
		// Replaces the null initializer; a null argument is kept as given, so getDevice can return
		// null.
		this.device = device;
	}
	
	/**
	 * Returns the device of this notification.
	 */
	public final AbstractDevice getDevice() {
		return device;
	}
}
