/*
 * Base for channel notifications; each event carries only its type code, STARTED or STOPPED.
 */
package com.cytaria.polarcommons.ipChannels;

public abstract class ChannelEvent {
	private int type;

	public final int getType() {
		return (type);
	}

	static final int STARTED = 1;
	static final int STOPPED = 2;

	protected ChannelEvent(int type) {
		this.type = type;
	}
}
