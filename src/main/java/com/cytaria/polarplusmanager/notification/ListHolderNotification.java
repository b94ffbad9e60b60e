package com.cytaria.polarplusmanager.notification;

import java.util.Vector;

/**
 * Unlike its siblings, the type code is a constructor argument rather than a constant.
 */
public final class ListHolderNotification extends Notification {
	private Vector list;
	
	// No instances are created from outside this class.
	private ListHolderNotification(int type) {
		super(type);
	}
	
	/**
	 * Returns the list of this notification.
	 */
	public final Vector getList() {
		return list;
	}
}
