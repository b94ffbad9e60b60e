/*
 * Starts a Timer that runs its task at once and then every 1000 ms at a fixed rate, until stop
 * cancels it.
 */
package com.cytaria.polarplusmanager.failover;

import java.util.Timer;
import java.util.TimerTask;

final class PollTimer {

	private Timer timer;

	final Synchronizer synchronizer;

	public PollTimer(final Synchronizer newOwner) {

		this.synchronizer = newOwner;

		this.timer = new Timer();
		this.timer.scheduleAtFixedRate(createTask(), 0l, 1000l);
	}

	private TimerTask createTask() {
		return new HealthCheckTask(this);
	}

	public final void stop() {
		timer.cancel();
	}
}
