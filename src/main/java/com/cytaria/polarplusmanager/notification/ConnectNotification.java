/*
 * Creates a notification with the fixed type code 2. Only that type is exposed.
 */
package com.cytaria.polarplusmanager.notification;

import java.net.InetAddress;

public final class ConnectNotification extends Notification {
	public ConnectNotification(InetAddress address) {
		super(2);
	}
}
