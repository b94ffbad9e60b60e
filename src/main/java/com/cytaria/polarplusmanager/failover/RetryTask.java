package com.cytaria.polarplusmanager.failover;

import java.util.TimerTask;

final class RetryTask extends TimerTask {

	final HeartbeatTimer outer;

	RetryTask(final HeartbeatTimer newOuter) {

		outer = newOuter;
	}

	public final void run() {

		// Runs only in cluster state 2. A failed reconnect leaves state 2, so the next run
		// retries.
		if (outer.owner.cluster.getState() == 2) {

			try {

				outer.owner.cluster.getSdiSwitch().reconnect();
				outer.owner.cluster.setState((byte) 1);

			} catch (Exception ex) {
			}
		}
	}
}
