/*
 * Stop notification; the constructor keeps only the STOPPED type code.
 */
package com.cytaria.polarcommons.ipChannels;

import java.net.InetSocketAddress;

public final class ChannelStoppedEvent extends ChannelEvent {
	public ChannelStoppedEvent(InetSocketAddress inSocketAddress) {
		super(ChannelEvent.STOPPED);
	}
}
