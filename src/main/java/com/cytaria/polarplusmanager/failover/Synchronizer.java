/*
 * Keeps a FailoverFeed's primary and backup feeds in step with their sources and decides which
 * feed the sink should select. run opens the sink, computes each feed's initial state, and
 * registers as observer on both feeds and all their sources. A source notification (512)
 * recomputes its feed's state. A 768 notification triggers recheck, which reselects the sink's
 * default option according to the failover mode. saveGroup writes the chosen feed's option to the
 * sink. interrupt reverses the registrations made in run, so it must only be called after run has
 * created pollTimer.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.ha.notification.Notification;

import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;

public final class Synchronizer extends Thread implements Observer {

	/**
	 * The owning FailoverFeed supplies the sink, the mode, both feeds and the overall state
	 * written on failure.
	 */
	FailoverFeed manager;

	private PollTimer pollTimer;

	/**
	 * Pending delay before switching back to the primary in checkPrimary. It is null when no
	 * revert is waiting.
	 */
	private DelayTimer delayTimer;

	public Synchronizer(final FailoverFeed newOwner) {

		this.manager = newOwner;
	}

	/**
	 * Derives a feed's state from its sources. Any source in state 0 gives 2, and this takes
	 * precedence. Any source not in state 3 with all streams up gives 0, except in mode kind 3,
	 * where the sink decides. Otherwise, including for a feed with no sources, the result is 1.
	 * Example: sources {3 with all streams up, 3 with a stream down} give 0 in mode kind 0.
	 */
	private synchronized void updateGroup(final Feed newVal) {

		Source oSrc;
		boolean bDetached, bPartial;

		bPartial = false;
		bDetached = false;

		Enumeration sessions = newVal.sessionKeys();
		while (sessions.hasMoreElements()) {

			oSrc = (Source) sessions.nextElement();

			if (oSrc.getState() == 0) {

				bPartial = true;
				continue;
			}

			if (oSrc.getState() == 3 && oSrc.allStreamsUp()) {
			} else {

				bDetached = true;
			}
		}

		if (bPartial) {
			newVal.setState((byte) 2);
			return;
		}

		if (bDetached) {

			if (manager.getMode().getKind() == 3) {

				MappingTable oSink;

				try {

					oSink = manager.getSink();
					// The sink is reset before asking supportsOption, so the answer reflects its
					// current condition. A failure counts as state 0.
					oSink.reset();

					if (oSink.supportsOption(oSink.getValue(newVal))) {
						newVal.setState((byte) 0);
					} else {
						newVal.setState((byte) 1);
					}

				} catch (Exception ex) {

					newVal.setState((byte) 0);
				}

			} else {
				newVal.setState((byte) 0);
			}

		} else {

			newVal.setState((byte) 1);
		}
	}

	private void checkPrimary() {

		MappingTable oSink;

		oSink = manager.getSink();

		// The sink's default option is mapped back to a feed. The identity comparison below
		// requires the sink to return the very Feed instance the manager holds.
		int iOrigin = oSink.getDefaultOption();

		Object oKey = oSink.findKeyByValue(iOrigin);
		if (oKey == null) {
			return;
		}

		if (oKey == manager.getPrimary()) {

			if (delayTimer != null) {
				delayTimer.cancel();
				delayTimer = null;
			}

			// Switch to the backup only when the backup is in state 1 and supportsOption is false
			// for its value. In addition, the primary must not be in state 1, or supportsOption
			// must hold for the current option.
			if ((manager.getPrimary().getState() != 1
					|| oSink.supportsOption(iOrigin))
					&& manager.getBackup().getState() == 1
					&& !oSink.supportsOption(oSink
							.getValue(manager.getBackup()))) {

				try {
					saveGroup(manager.getBackup());
				} catch (Exception ex) {
					manager.setState((byte) 2);
				}
			}
		} else {

			if (delayTimer == null) {

				if (manager.getPrimary().getState() == 1
						&& !oSink.supportsOption(oSink.getValue(manager
								.getPrimary()))) {

					// The revert waits the mode's Interval in milliseconds; for example, 30
					// seconds gives 30000. The cast fails for a mode that is not an Interval, and
					// recheck's catch then sets state 2.
					long delay = ((Interval) manager.getMode()).getSeconds() * 1000;
					delayTimer = new DelayTimer(this, delay);
				}

			} else {

				// The condition is tested again once the timer has fired, so a primary that
				// degraded during the wait is not selected.
				if (delayTimer.isFired()) {

					delayTimer = null;

					if (manager.getPrimary().getState() == 1
							&& !oSink.supportsOption(oSink.getValue(manager
									.getPrimary()))) {
						try {
							saveGroup(manager.getPrimary());
						} catch (Exception ex) {
							manager.setState((byte) 2);
						}
					}
				}
			}
		}
	}

	private void checkSecondary() {

		MappingTable oSink;

		oSink = manager.getSink();

		int iOrigin = oSink.getDefaultOption();

		Object oKey = oSink.findKeyByValue(iOrigin);
		if (oKey == null) {
			return;
		}

		// In this mode no revert to the primary is ever scheduled, so any leftover timer from
		// checkPrimary is cancelled.
		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}

		if (oKey == manager.getPrimary()
				&& (manager.getPrimary().getState() != 1
						|| oSink.supportsOption(iOrigin))
				&& manager.getBackup().getState() == 1
				&& !oSink.supportsOption(oSink
						.getValue(manager.getBackup()))) {

			try {
				saveGroup(manager.getBackup());
			} catch (Exception ex) {
				manager.setState((byte) 2);
			}
		}
	}

	final synchronized void recheck() {

		MappingTable oSink;

		try {

			// Nothing is re-evaluated unless the manager is in state 1. Any exception while
			// checking sets it to 2, which stops further rechecks until the state changes.
			if (manager.getState() != 1) {
				return;
			}

			oSink = manager.getSink();

			int iDefaultOrigin = oSink.getDefaultOption();

			oSink.reset();

			// Listeners are only notified when reset actually changed the sink's default option.
			if (iDefaultOrigin != oSink.getDefaultOption()) {
				oSink.notifyHaChanged();
			}

			// Mode kind 0 only ever moves away from the primary, while kind 1 also moves back
			// after a delay. Other kinds make no switch here.
			switch (manager.getMode().getKind()) {
			case 0:
				checkSecondary();
				break;

			case 1:
				checkPrimary();
				break;

			default:
				break;
			}

		} catch (Exception ex) {
			manager.setState((byte) 2);
		}
	}

	private void refreshPeer(final Source peer) {

		// The primary is tested first, so a source listed in both feeds only updates the primary's
		// state. A source in neither feed changes nothing.
		if (manager.getPrimary().hasSession(peer)) {

			updateGroup(manager.getPrimary());

		} else if (manager.getBackup().hasSession(peer)) {

			updateGroup(manager.getBackup());
		}
	}

	private void scheduleRecheck() {
		// The recheck runs synchronously on whichever thread delivered the notification.
		recheck();
	}

	public final void interrupt() {

		Enumeration sources;
		Source oSrc;
		Feed oFeed;

		pollTimer.stop();

		oFeed = manager.getPrimary();
		oFeed.deleteObserver(this);

		sources = oFeed.sessionKeys();
		while (sources.hasMoreElements()) {

			oSrc = (Source) sources.nextElement();
			oSrc.deleteObserver(this);
		}

		oFeed = manager.getBackup();
		oFeed.deleteObserver(this);

		sources = oFeed.sessionKeys();
		while (sources.hasMoreElements()) {

			oSrc = (Source) sources.nextElement();
			oSrc.deleteObserver(this);
		}
	}

	public final void run() {

		Enumeration sources;
		Source oSrc;
		Feed oFeed;

		try {
			// A sink that fails to open marks the manager 2, but registration still continues
			// below.
			manager.getSink().open();
		} catch (Exception e) {
			manager.setState((byte) 2);
		}

		pollTimer = new PollTimer(this);

		oFeed = manager.getPrimary();
		// Each feed's state is computed before observers are attached, so it starts correct even
		// if no source ever notifies.
		updateGroup(oFeed);
		oFeed.addObserver(this);

		sources = oFeed.sessionKeys();
		while (sources.hasMoreElements()) {

			oSrc = (Source) sources.nextElement();
			oSrc.addObserver(this);
		}

		oFeed = manager.getBackup();
		updateGroup(oFeed);
		oFeed.addObserver(this);

		sources = oFeed.sessionKeys();
		while (sources.hasMoreElements()) {

			oSrc = (Source) sources.nextElement();
			oSrc.addObserver(this);
		}
	}

	public final synchronized void saveGroup(final Feed newFeed)
			throws Exception {

		MappingTable oSink;
		boolean bResetSwitch;

		oSink = manager.getSink();

		// an Asw3000 of type 2 is switched to type 1 while the option is written
		bResetSwitch = false;
		if (oSink.getType() == 2) {

			if (oSink instanceof Asw3000Device) {
				bResetSwitch = true;
			}
		}

		if (bResetSwitch) {
			oSink.setType((byte) 1);

			oSink.close();
		}

		try {
			oSink.enableOption(oSink.getValue(newFeed));

			// close after writing is needed for the new option to be committed, both with and
			// without the temporary type switch.
			oSink.close();
		} finally {
			if (bResetSwitch) {

				oSink.setType((byte) 2);

				oSink.close();
			}
		}
	}

	public final void update(final Observable o, final Object arg) {

		Notification oNtfy;

		oNtfy = (Notification) arg;

		switch (oNtfy.getType()) {

		// A 512 notification must come from a Source, since the Observable is cast to one. Other
		// types are ignored.
		case 512:
			refreshPeer((Source) o);
			break;

		case 768:
			scheduleRecheck();
			break;
		}
	}
}
