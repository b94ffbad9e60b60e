/*
 * A per-peer inactivity timer: resetTimer restarts a 10-second countdown, and notifyExpired sends
 * observers a notification holding the peer Source and the current time.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarplusmanager.ha.notification.SourceTimestampNotification;

import java.util.Date;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

final class Expiry extends Observable {

	private Source peer;

	private long lastSeen;

	private Timer timer;

	public Expiry(SapListener owner, final Source newSrc) {

		this.peer = newSrc;

	}

	final void notifyExpired() {

		SourceTimestampNotification oNtfy;

		oNtfy = new SourceTimestampNotification(peer, System
				.currentTimeMillis());

		setChanged();
		notifyObservers(oNtfy);
	}

	private TimerTask createTask() {
		return new TimeoutTask(this);
	}

	public final long getLastSeen() {
		return lastSeen;
	}

	/**
	 * Any pending Timer is cancelled first, so only the latest reset can fire; lastSeen 5000
	 * schedules the task at 15000.
	 */
	public final void resetTimer() {

		if (timer != null) {
			timer.cancel();
		}

		lastSeen = System.currentTimeMillis();
		timer = new Timer();
		timer.schedule(createTask(), new Date(lastSeen + 10 * 1000));
	}
}
