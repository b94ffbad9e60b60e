/*
 * Creates a notification with the fixed type code 512, which is readable only through getType.
 */
package com.cytaria.polarplusmanager.notification;

import java.net.InetAddress;

public final class AddressedNotification extends Notification {
	public AddressedNotification(InetAddress address) {
		super(512);
	}
}
