/*
 * Tracks one source device: its type, address, name, a single-byte state, and a table of stream
 * groups keyed by their address string. Changes to the state, to a stored group's state, or to a
 * group's config entry notify every registered Observable observer with an EmptyNotification512. A
 * notification goes out only when the stored value actually changes.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarplusmanager.ha.notification.EmptyNotification512;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

public class Source extends Observable {
	private byte type;
	private InetAddress address;
	private String name;
	/**
	 * Volatile so the unsynchronized getState sees the value most recently written by setState.
	 */
	private volatile byte state;
	/**
	 * Maps the buildKey string of a group's addresses to that Group; only addStream puts entries
	 * into it.
	 */
	private Hashtable streams;

	public Source(byte type, InetAddress address) {
		this.type = type;
		this.address = address;
		state = 0;
		streams = new Hashtable();
	}
	private void notifyChanged() {
		EmptyNotification512 notify = new EmptyNotification512();
		// Observable skips notifyObservers unless setChanged was called first.
		setChanged();
		notifyObservers(notify);
	}
	// Key is "host:port" of the first address followed by ",port" for each further one
	private static String buildKey(Vector addresses) {
		String key = "";
		for (int i = 0; i < addresses.size(); i++) {
			InetSocketAddress saddr = (InetSocketAddress) addresses.get(i);
			
			if (i == 0) {
				key += saddr.getAddress().getHostAddress() + ":" + Integer.toString(saddr.getPort());
			} else {
				key += "," + Integer.toString(saddr.getPort());
			}
		}
		return key;
	}
	public final byte getType() {
		return type;
	}
	public final InetAddress getAddress() {
		return address;
	}
	public final void setAddress(InetAddress address) {
		this.address = address;
	}	
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	/**
	 * Not synchronized: SourceMonitor reads other sources' states under its own lock while a
	 * source's setState holds that source's lock to notify it, so a lock here could deadlock.
	 */
	public final byte getState() {
		return state;
	}
	public final synchronized void setState(byte state) {
		// Setting the same value twice notifies only once.
		if (this.state != state) {
			this.state = state;
			notifyChanged();
		}
	}
	public final Enumeration getStreams() {
		return streams.elements();
	}
	public final void replaceStreams(Vector streams) {
		// Each group is re-added through the synchronized addStream, which notifies for every new
		// key unless that group's state is -1.
		this.streams.clear();
		
		Enumeration elements = streams.elements();
		
		while (elements.hasMoreElements()) {
			Group group = (Group) elements.nextElement();
			
			addStream(group);
		}
	}
	public final synchronized boolean allStreamsUp() {
		Enumeration elements = streams.elements();
		boolean allup = true;
		
		while (elements.hasMoreElements()) {
			Group group = (Group) elements.nextElement();
			
			// A group counts as up only in state 3 and ready. An empty table yields true.
			if ((group.getState() != 3) || !group.isReady()) {
				allup = false;
				break;
			}
		}
		return allup;
	}
	public final synchronized void addStream(Group group) {
		// The -1 sentinel makes a new key notify unless the incoming group's own state is also -1.
		byte state = -1;
		String key = buildKey(group.getAddresses());
		Group g;
		
		// An existing group is kept, and only the incoming group's state is copied into it. Its
		// other fields are dropped.
		if ((g = (Group) streams.get(key)) != null) {
			state = g.getState();
			g.setState(group.getState());
		} else {
			streams.put(key, group);
		}
		if (state != group.getState()) {
			notifyChanged();
		}
	}
	public final synchronized void updateStream(Vector addresses, ConfigKey key) {
		String skey = buildKey(addresses);
		Group group;

		// Addresses with no stored group are ignored, and no notification is sent.
		if ((group = (Group) streams.get(skey)) != null) {
			// -1 marks a newly added entry, so it notifies unless the key's second value is also
			// -1.
			byte control = -1;
			ConfigKey entry;
			
			if ((entry = group.getEntry(key.getFirst())) != null) {
				control = entry.getSecond();
				entry.setSecond(key.getSecond());
			} else {
				group.putEntry(key);
			}
			if (control != key.getSecond()) {
				notifyChanged();
			}
		}
	}
}
