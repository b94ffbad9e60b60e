/*
 * Timer task that calls notifyExpired on its Expiry owner when the timer fires.
 */
package com.cytaria.polarplusmanager.failover;

import java.util.TimerTask;

final class ProbeTask extends TimerTask {
	final Expiry owner;
	
	ProbeTask(Expiry owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.notifyExpired();
	}
}
