package com.cytaria.polarcommons.ipChannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IpChannelManagerTest {

	private static InetSocketAddress freeLoopbackPort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			return new InetSocketAddress(InetAddress.getLoopbackAddress(), s.getLocalPort());
		}
	}

	@Test
	public void observersGetStartedAndStoppedEventsOnce() throws Exception {
		IpChannelManager manager = new IpChannelManager();
		final List<Integer> events = new ArrayList<>();
		manager.addObserver((o, arg) -> events.add(((ChannelEvent) arg).getType()));

		InetSocketAddress in = freeLoopbackPort();
		InetSocketAddress out = freeLoopbackPort();
		manager.createChannel(in, out);
		manager.startChannel(out);
		manager.startChannel(out); // already running: no second event
		assertTrue(manager.isRunning(out));
		manager.stopAll();

		assertFalse(manager.isRunning(out));
		assertEquals(List.of(ChannelEvent.STARTED, ChannelEvent.STOPPED), events);
	}

	@Test
	public void channelStartsOnceItsBusyOutputPortIsFree() throws Exception {
		IpChannelManager manager = new IpChannelManager();
		InetSocketAddress in = freeLoopbackPort();
		InetSocketAddress out = freeLoopbackPort();
		manager.createChannel(in, out);
		try (DatagramSocket busy = new DatagramSocket(out.getPort())) {
			manager.startChannel(out);
			fail("the output port is in use");
		} catch (java.net.BindException e) {
			// expected
		}
		manager.startChannel(out); // the input port must not stay bound from the failed start
		assertTrue(manager.isRunning(out));
		manager.stopAll();
	}
}
