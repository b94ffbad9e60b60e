/*
 * Observable holder for a feed's fixed type, its state and a table of IoMapping sessions keyed by
 * Source. A state change notifies observers with an EmptyNotification768 on the caller's thread,
 * and setting the same state again sends nothing.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarplusmanager.ha.notification.EmptyNotification768;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;

public final class Feed extends Observable {
	private byte type;
	private byte state;
	private Hashtable sessions;

	public Feed(byte type) {
		this.type = type;
		sessions = new Hashtable();
	}
	private void notifyChanged() {
		EmptyNotification768 notify = new EmptyNotification768();
		setChanged();
		notifyObservers(notify);
	}
	public final byte getType() {
		return type;
	}
	public final byte getState() {
		return state;
	}
	public final void setState(byte state) {
		if (this.state != state) {
			this.state = state;
			notifyChanged();
		}
	}
	/**
	 * Returns null when no session is stored for the source.
	 */
	public final IoMapping getSession(Source source) {
		return (IoMapping) sessions.get(source);
	}
	/**
	 * Backed by a Hashtable, so a null source or mapping throws NullPointerException, and a second
	 * put for the same source replaces the first mapping.
	 */
	public final void putSession(Source source, IoMapping mapping) {
		sessions.put(source, mapping);
	}
	public final Enumeration sessionKeys() {
		return sessions.keys();
	}
	public final boolean hasSession(Source source) {
		return sessions.containsKey(source);
	}
}
