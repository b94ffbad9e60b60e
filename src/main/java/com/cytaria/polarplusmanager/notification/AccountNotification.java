/*
 * Wraps a CamSlotInfo account in a notification with the fixed type code 12. getAccount returns
 * the same reference that was passed to the constructor.
 */
package com.cytaria.polarplusmanager.notification;

import zenraro.application.user.CamSlotInfo;

public final class AccountNotification extends Notification {
	private CamSlotInfo account;
	
	public AccountNotification(CamSlotInfo account) {
		super(12);
		this.account = account;
	}
	
	/**
	 * Returns the account of this notification.
	 */
	public final CamSlotInfo getAccount() {
		return account;
	}
}
