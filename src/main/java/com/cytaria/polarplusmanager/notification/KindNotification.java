package com.cytaria.polarplusmanager.notification;

/**
 * The kind byte is fixed at construction under type code 9.
 */
public final class KindNotification extends Notification {
	private byte kind;
	
	public KindNotification(byte kind) {
		super(9);
		this.kind = kind;
	}
	
	/**
	 * Returns the kind of this notification.
	 */
	public final byte getKind() {
		return kind;
	}
}
