/*
 * A timer task: when the context reached through its HeartbeatTimer is in state 2, it reconnects
 * the switch and sets state 1 only if reconnect returns normally.
 */
package com.cytaria.polarplusmanager.failover;

import java.util.TimerTask;

final class RetryTask extends TimerTask {

	final HeartbeatTimer outer;

	RetryTask(final HeartbeatTimer newOuter) {

		outer = newOuter;
	}

	public final void run() {

		if (outer.outer.context.getState() == 2) {

			try {

				outer.outer.context.getSdiSwitch().reconnect();
				outer.outer.context.setState((byte) 1);

			} catch (Exception ex) {
			}
		}
	}
}
