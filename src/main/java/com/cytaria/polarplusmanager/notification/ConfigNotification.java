/*
 * Creates a notification with the fixed type code 4 from a NameValuePair. Only the type is
 * exposed.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.NameValuePair;

public final class ConfigNotification extends Notification {
	public ConfigNotification(NameValuePair pair) {
		super(4);
	}
}
