package com.cytaria.polarplusmanager.notification;

/**
 * The mode byte is set once in the constructor; no setter changes it.
 */
public final class ModeNotification extends Notification {
	private byte mode;
	
	public ModeNotification(byte mode) {
		super(1300);
		this.mode = mode;
	}
	
	/**
	 * Returns the mode of this notification.
	 */
	public final byte getMode() {
		return mode;
	}
}
