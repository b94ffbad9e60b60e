/*
 * Abstract base for parsed stream descriptions, holding a kind byte, an origin address and a level
 * byte. Subclasses fix the kind through the first constructor argument.
 */
package com.cytaria.polarplusmanager.failover;

import java.net.InetAddress;

public abstract class Stream {
	protected byte type;
	protected InetAddress address;
	protected byte level;

	public Stream(byte source, InetAddress address, byte level) {
		type = source;
		this.address = address;
		this.level = level;
	}
	public final byte getType() {
		return type;
	}
	public final InetAddress getAddress() {
		return address;
	}
	public final byte getLevel() {
		return level;
	}
}
