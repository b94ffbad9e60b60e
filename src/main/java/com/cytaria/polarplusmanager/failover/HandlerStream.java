/*
 * Stream for program descriptions that adds the stream's socket addresses, a handler id and a
 * priority. StreamParser fills these fields from the SDP x-ethertv-handler and x-level attributes.
 */
package com.cytaria.polarplusmanager.failover;

import java.net.InetAddress;
import java.util.Vector;

public final class HandlerStream extends Stream {
	private Vector addresses;
	private byte handlerId;
	private byte priority;

	public HandlerStream(InetAddress address, byte type) {
		// The fixed kind 2 becomes getType, and the constructor's type argument is stored as the
		// Stream level.
		super((byte) 2, address, type);
	}
	public final Vector getAddresses() {
		return addresses;
	}
	public final void setAddresses(Vector addresses) {
		this.addresses = addresses;
	}
	public final byte getHandlerId() {
		return handlerId;
	}
	public final void setHandlerId(byte id) {
		handlerId = id;
	}
	public final byte getPriority() {
		return priority;
	}
	public final void setPriority(byte priority) {
		this.priority = priority;
	}
}
