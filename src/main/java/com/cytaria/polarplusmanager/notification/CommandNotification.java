/*
 * Wraps an Options command in a notification with the fixed type code 16. getCommand returns the
 * same reference the constructor received.
 */
package com.cytaria.polarplusmanager.notification;

import com.cytaria.polarplusmanager.dao.Options;

public final class CommandNotification extends Notification {
	private Options command;
	
	public CommandNotification(Options command) {
		super(16);
		this.command = command;
	}
	
	/**
	 * Returns the command of this notification.
	 */
	public final Options getCommand() {
		return command;
	}
}
