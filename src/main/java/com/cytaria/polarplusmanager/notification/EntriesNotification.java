/*
 * Wraps a Vector of entries in a notification with the fixed type code 257. getEntries returns
 * that same Vector, so anyone holding it sees later changes.
 */
package com.cytaria.polarplusmanager.notification;

import java.util.Vector;

public final class EntriesNotification extends Notification {
	private Vector entries;
	
	public EntriesNotification(Vector entries) {
		super(257);
		this.entries = entries;
	}
	
	/**
	 * Returns the entries of this notification.
	 */
	public final Vector getEntries() {
		return entries;
	}
}
