/*
 * Timer task run by ExpiryScheduler that re-runs SourceMonitor.handleSourceChange for the
 * scheduled source on the timer's thread.
 */
package com.cytaria.polarplusmanager.failover;

import java.util.TimerTask;

final class ExpiryTask extends TimerTask {
	final ExpiryScheduler owner;

	ExpiryTask(ExpiryScheduler owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.outer.handleSourceChange(owner.source);
	}
}
