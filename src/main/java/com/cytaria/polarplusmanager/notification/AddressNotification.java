/*
 * Wraps an InetAddress in a notification with the fixed type code 13. getAddress returns the
 * stored reference unchanged.
 */
package com.cytaria.polarplusmanager.notification;

import java.net.InetAddress;

public final class AddressNotification extends Notification {
	private InetAddress address;
	
	public AddressNotification(InetAddress address) {
		super(13);
		this.address = address;
	}
	
	/**
	 * Returns the address of this notification.
	 */
	public final InetAddress getAddress() {
		return address;
	}
}
