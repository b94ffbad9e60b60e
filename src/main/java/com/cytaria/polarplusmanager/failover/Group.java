/*
 * A group of stream addresses with a kind, a state byte and ConfigKey entries keyed by their first
 * byte; isReady decides readiness from those entries.
 */
package com.cytaria.polarplusmanager.failover;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Group {

	private Vector addresses;

	private byte kind;

	private byte state;

	private Hashtable entries;

	public Group(final Vector newVal, final byte newType) {
		addresses = newVal;
		kind = newType;
		entries = new Hashtable(0);
	}

	public final Vector getAddresses() {
		return addresses;
	}

	public final byte getState() {
		return state;
	}

	public final void setState(final byte newVal) {
		state = newVal;
	}

	public final ConfigKey getEntry(final byte key) {
		return (ConfigKey) entries.get(new Byte(key));
	}

	public final void putEntry(final ConfigKey newVal) {
		// Entries are keyed by getFirst, so a second entry with the same first byte replaces the
		// earlier one.
		entries.put(new Byte(newVal.getFirst()), newVal);
	}

	public final boolean isReady() {
		Enumeration streams;
		ConfigKey stream;

		switch (kind) {
		case 1:

			// groups of kind 1 are ready only when every entry reports 3
			streams = entries.elements();
			while (streams.hasMoreElements()) {

				stream = (ConfigKey) streams.nextElement();

				if (stream.getSecond() != 3) {
					return false;
				}
			}
			break;
		}

		// A group of any kind other than 1 counts as ready, and so does a kind-1 group with no
		// entries.
		return true;
	}
}
