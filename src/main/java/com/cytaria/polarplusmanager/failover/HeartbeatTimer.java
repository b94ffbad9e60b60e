/*
 * Starts its own Timer that runs a RetryTask right away and then every 1000 ms at a fixed rate,
 * until cancelTimer stops it.
 */
package com.cytaria.polarplusmanager.failover;

import java.util.Timer;
import java.util.TimerTask;

final class HeartbeatTimer {
	private Timer timer;
	final SourceMonitor outer;

	public HeartbeatTimer(SourceMonitor owner) {
		outer = owner;
		timer = new Timer();
		timer.scheduleAtFixedRate(createTask(), 0, 1000);
	}
	private TimerTask createTask() {
		return new RetryTask(this);
	}
	public final void cancelTimer() {
		timer.cancel();
	}
}
