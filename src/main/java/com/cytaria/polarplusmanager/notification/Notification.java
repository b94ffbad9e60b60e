package com.cytaria.polarplusmanager.notification;

/**
 * Base for all notifications; each subclass fixes its type code at construction.
 */
public abstract class Notification {
	private int type;
	
	/**
	 * Codes are not checked here; two subclasses passing one value become indistinguishable by
	 * getType().
	 */
	protected Notification(int type) {
		this.type = type;
	}
	
	/**
	 * Returns the type code of this notification.
	 */
	public final int getType() {
		return type;
	}
}
