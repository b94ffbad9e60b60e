package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

public final class PayloadNotification extends Notification {
	/**
	 * The constructor replaces this null, so getDevice() returns the argument, which may itself
	 * be null.
	 */
	private AbstractDevice device = null;
	
	public PayloadNotification(AbstractDevice device) {
		super(25);
		this.device = device;
	}
	
	/**
	 * Returns the device of this notification.
	 */
	public final AbstractDevice getDevice() {
		return device;
	}
}
