/*
 * An abstract handler holding a Vector of peer Sources and a HashMap that pairs key Sources with
 * value Sources. replaceKeys and putKey insert keys with a null value, and putPair later assigns
 * the value. Only putPair notifies observers.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarplusmanager.ha.notification.EmptyNotification1026;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public abstract class ServerList extends AbstractHandler {

	protected Vector peers;

	protected HashMap entries;

	public ServerList(final long sdiHandlerId, final byte newType) {
		super((byte) 1, sdiHandlerId, newType);

		peers = new Vector(0);
		entries = new HashMap();
	}

	private void notifyStateChanged() {
		EmptyNotification1026 oNtfy = new EmptyNotification1026();

		setChanged();
		notifyObservers(oNtfy);
	}

	public final Enumeration getPeers() {
		return peers.elements();
	}

	public final void setPeers(final Vector newVal) {
		peers = newVal;
	}

	public final void addPeer(final Source newVal) {
		peers.add(newVal);
	}

	public final Enumeration getKeys() {
		Vector uniqueKeys;

		// The key set is copied into a new Vector, so the returned Enumeration does not depend on
		// later changes to the map.
		uniqueKeys = new Vector(entries.keySet());

		return uniqueKeys.elements();
	}

	public final void replaceKeys(final Vector newVal) {
		Source oKey;

		// All pairs are cleared first, so existing values are lost and each listed Source starts
		// with a null value.
		entries.clear();

		Enumeration keys = newVal.elements();
		while (keys.hasMoreElements()) {

			oKey = (Source) keys.nextElement();
			entries.put(oKey, null);
		}
	}

	public final void putKey(final Source newVal) {
		entries.put(newVal, null);
	}

	public final Source getValue(final Source key) {
		return (Source) entries.get(key);
	}

	/**
	 * A linear search that returns the first key whose value equals value, or null if there is
	 * none. When several keys share a value, HashMap iteration order decides which one is
	 * returned. value must not be null, because equals is called on it.
	 */
	public final Source findKey(final Source value) {

		Source oKey = null;

		Set keys = entries.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			Source oKeyItem = (Source) it.next();

			if (value.equals(entries.get(oKeyItem))) {
				oKey = oKeyItem;
				break;
			}
		}

		return oKey;
	}

	public final void putPair(final Source key, final Source value) {
		entries.put(key, value);
		notifyStateChanged();
	}

	public final boolean containsPeer(final Source newVal) {

		boolean isContained = false;

		if (peers.contains(newVal)) {
			isContained = true;
		}

		return isContained;
	}

	public final boolean containsKey(final Source newVal) {

		boolean isContained = false;

		if (entries.containsKey(newVal)) {
			isContained = true;
		}

		return isContained;
	}
}
