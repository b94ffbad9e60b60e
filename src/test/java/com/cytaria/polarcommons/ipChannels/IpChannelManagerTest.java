/*
 * Runs IpChannelManager on loopback UDP ports. One test checks the order of observer events, and
 * that starting a running channel sends no second event. The other checks that a datagram sent to
 * a channel's input reaches its output while another socket is bound at that output.
 */
package com.cytaria.polarcommons.ipChannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IpChannelManagerTest {

	/**
	 * Binding port 0 lets the system pick a free loopback port; the socket closes on return, so
	 * the manager can bind that port.
	 */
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
		// Channels are started and queried by their output address.
		manager.startChannel(out);
		manager.startChannel(out); // already running: no second event
		assertTrue(manager.isRunning(out));
		manager.stopAll();

		assertFalse(manager.isRunning(out));
		// Comparing the lists checks both the order and that exactly one STARTED came.
		assertEquals(List.of(ChannelEvent.STARTED, ChannelEvent.STOPPED), events);
	}

	/**
	 * The relay sends from a port of its own, so a receiver bound to the output port does not keep
	 * the channel from starting.
	 */
	@Test
	public void channelStartsAndRelaysWhileItsOutputPortIsBound() throws Exception {
		IpChannelManager manager = new IpChannelManager();
		InetSocketAddress in = freeLoopbackPort();
		try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress());
				DatagramSocket sender = new DatagramSocket()) {
			InetSocketAddress out = (InetSocketAddress) receiver.getLocalSocketAddress();
			manager.createChannel(in, out);
			manager.startChannel(out);

			sender.send(new DatagramPacket(new byte[] { 42 }, 1, in));
			DatagramPacket relayed = new DatagramPacket(new byte[1], 1);
			// The timeout makes a missing relay fail after two seconds instead of blocking.
			receiver.setSoTimeout(2000);
			receiver.receive(relayed);
			assertEquals(42, relayed.getData()[0]);
		} finally {
			// Runs even when an assertion fails, so the channel's sockets are not left open.
			manager.stopAll();
		}
	}
}
