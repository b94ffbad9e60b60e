/*
 * A one-shot timer owned by a Synchronizer: the constructor schedules a single task after delay
 * ms, and the fired flag is read and written under the object's lock.
 */
package com.cytaria.polarplusmanager.failover;

import java.util.Timer;
import java.util.TimerTask;

final class DelayTimer {

	private boolean fired;

	private Timer timer;

	final Synchronizer synchronizer;

	public DelayTimer(final Synchronizer newOwner, final long delay) {

		this.synchronizer = newOwner;
		this.fired = false;

		timer = new Timer();
		timer.schedule(createTask(), delay);
	}

	private TimerTask createTask() {
		return new PeriodicSaveTask(this);
	}

	final synchronized void markFired() {

		fired = true;
	}

	public final synchronized boolean isFired() {
		return fired;
	}

	public final void cancel() {
		timer.cancel();
	}
}
