/*
 * One-shot hold timer for a single source: when its delay runs out it hands that source back to
 * the owning SourceMonitor for another state check. SourceMonitor keeps one scheduler per source
 * in its expiries table and cancels it if the source recovers first.
 */
package com.cytaria.polarplusmanager.failover;

import java.util.Timer;
import java.util.TimerTask;

final class ExpiryScheduler {
	Source source;
	private Timer timer;
	final SourceMonitor outer;

	public ExpiryScheduler(SourceMonitor owner, Source source, long delay) {
		outer = owner;
		this.source = source;
		timer = new Timer();
		// Each scheduler creates its own Timer thread and fires a single ExpiryTask after delay
		// milliseconds; cancelTimer drops the task if it has not yet run.
		timer.schedule(createTask(), delay);
	}
	private TimerTask createTask() {
		return new ExpiryTask(this);
	}
	public final void cancelTimer() {
		timer.cancel();
	}
}
