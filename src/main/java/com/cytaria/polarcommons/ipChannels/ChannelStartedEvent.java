/*
 * Start notification; the constructor keeps only the STARTED type code.
 */
package com.cytaria.polarcommons.ipChannels;

import java.net.InetSocketAddress;

public final class ChannelStartedEvent extends ChannelEvent {
	public ChannelStartedEvent(InetSocketAddress inSocketAddress) {
		super(ChannelEvent.STARTED);
	}
}
