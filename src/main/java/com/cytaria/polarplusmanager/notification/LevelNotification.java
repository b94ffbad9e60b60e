package com.cytaria.polarplusmanager.notification;

/**
 * Signed byte: a level passed as (byte) 0xFF reads back as -1.
 */
public final class LevelNotification extends Notification {
	private byte level;
	
	public LevelNotification(byte level) {
		super(1793);
		this.level = level;
	}
	
	/**
	 * Returns the level of this notification.
	 */
	public final byte getLevel() {
		return level;
	}
}
