/*
 * Key pairing a byte slot, also read as the stream type, with a short pid; keys with equal slot
 * and pid are equal and hash alike. Both fields have setters, so a key changed while stored in a
 * hash table is no longer found under its old hash.
 */
package com.cytaria.polarplusmanager.dao;

public final class ChannelKey {
	private byte slot;
	private short pid;

	public ChannelKey(byte slot, short pid) {
		this.slot = slot;
		this.pid = pid;
	}

	public final byte getSlot() {
		return slot;
	}

	public final void setSlot(byte in) {
		slot = in;
	}

	/**
	 * The slot holds the stream type of the component.
	 */
	public final byte getStreamType() {
		return getSlot();
	}

	public final short getPid() {
		return pid;
	}

	public final void setPid(short in) {
		pid = in;
	}

	@Override
	public final boolean equals(Object in) {
		boolean sameValue = false;

		if (in instanceof ChannelKey) {
			ChannelKey temp = (ChannelKey) in;
			sameValue = ((temp.getSlot() == slot) ? true : false);
			sameValue = sameValue && ((temp.getPid() == pid)? true : false);
		}

		return sameValue;
	}

	@Override
	public final int hashCode() {
		// Example: slot 2 and pid 100 give 31 * 2 + 100 = 162.
		return 31 * slot + pid;
	}

	private ChannelKey copy() {
		return new ChannelKey(slot, pid);
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
