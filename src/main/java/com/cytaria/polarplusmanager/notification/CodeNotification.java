package com.cytaria.polarplusmanager.notification;

/**
 * Java bytes are signed, so a code passed as (byte) 200 reads back as -56.
 */
public final class CodeNotification extends Notification {
	private byte code;
	
	public CodeNotification(byte code) {
		super(6);
		this.code = code;
	}
	
	/**
	 * Returns the code of this notification.
	 */
	public final byte getCode() {
		return code;
	}
}
