package com.cytaria.polarplusmanager.failover;

import java.util.TimerTask;

/**
 * Fires once when a peer has not been seen in time, on the owner's timer thread.
 */
final class TimeoutTask extends TimerTask {

	final Expiry owner;

	TimeoutTask(final Expiry owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.notifyExpired();
	}
}
