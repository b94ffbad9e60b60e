package com.cytaria.polarplusmanager.failover;

/**
 * Haelt einen festen ersten und einen nachtraeglich setzbaren zweiten Wert.
 */
public final class ConfigKey {

	private byte first;
	private byte second;

	/**
	 * second stays 0 until setSecond is called.
	 */
	public ConfigKey(byte first) {
		this.first = first;
	}

	public final byte getFirst() {
		return first;
	}

	public final byte getSecond() {
		return second;
	}
	
	public final void setSecond( byte consumerId) {
		this.second = consumerId;
	}

}
