package com.cytaria.polarplusmanager.notification;

/**
 * Holds one byte flag, set once in the constructor, under type code 768.
 */
public final class FlagNotification extends Notification {
	private byte flag;
	
	public FlagNotification(byte flag) {
		super(768);
		this.flag = flag;
	}
	
	/**
	 * Returns the flag of this notification.
	 */
	public final byte getFlag() {
		return flag;
	}
}
