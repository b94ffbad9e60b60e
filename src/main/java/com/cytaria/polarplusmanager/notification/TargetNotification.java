/*
 * Wraps an AbstractDevice target in a notification with the fixed type code 23. getTarget returns
 * the second constructor argument, not the first.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

public final class TargetNotification extends Notification {
	private AbstractDevice target = null;
	
	public TargetNotification(AbstractDevice entry, AbstractDevice target) {
		super(23);
		this.target = target;
	}
	
	/**
	 * Returns the target of this notification.
	 */
	public final AbstractDevice getTarget() {
		return target;
	}
}
