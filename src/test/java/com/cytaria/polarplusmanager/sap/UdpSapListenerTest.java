/*
 * Starts a UdpSapListener on a loopback port and sends it a hand-built SAP announcement until the
 * SapDiscovery queue yields a packet. It then parses the SDP payload and checks its session name
 * and origin.
 */
package com.cytaria.polarplusmanager.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cytaria.polarcommons.sap.SapPacket;
import com.cytaria.polarcommons.sdp.SessionDescription;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UdpSapListenerTest {

	@Test
	public void announcementReceivedOnLoopbackIsQueuedAndItsSdpParses() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Binding to port 0 and closing again finds a port that is free for the listener to bind.
		DatagramSocket probe = new DatagramSocket(0, loopback);
		int port = probe.getLocalPort();
		probe.close();

		SapDiscovery queue = new SapDiscovery();
		UdpSapListener listener = new UdpSapListener(loopback, port, queue);
		listener.start();
		try {
			byte[] sap = sapAnnouncement("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=Encoder 1\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n");
			DatagramSocket sender = new DatagramSocket();
			SapPacket received = null;
			// The listener may still be opening its socket, so the datagram is sent again until it arrives.
			for (int i = 0; i < 20 && received == null; i++) {
				sender.send(new DatagramPacket(sap, sap.length, loopback, port));
				received = (SapPacket) queue.poll(250, TimeUnit.MILLISECONDS);
			}
			sender.close();

			assertNotNull(received);
			assertEquals("application/sdp", received.getPayloadType());
			SessionDescription sdp = new SessionDescription(received.getPayload());
			assertEquals("Encoder 1", sdp.getSessionName());
			assertEquals(loopback, sdp.getOriginAddress());
		} finally {
			// The listener is interrupted and joined for up to 5 seconds so it does not outlive
			// the test.
			listener.interrupt();
			listener.join(5000);
		}
	}

	/** SAP v1 announcement, IPv4 origin 127.0.0.1, no authentication, with a payload type. */
	private static byte[] sapAnnouncement(String sdp) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header starts with a flags byte for version 1, IPv4 and announcement. A zero
		// authentication length and a two-byte message identifier hash follow, then the four-byte
		// origin.
		out.write(0x20);
		out.write(0);
		out.write(0x12);
		out.write(0x34);
		out.write(new byte[] {127, 0, 0, 1});
		// The payload type ends with a zero byte, and the SDP text follows it.
		out.write("application/sdp".getBytes("US-ASCII"));
		out.write(0);
		out.write(sdp.getBytes("UTF-8"));
		return out.toByteArray();
	}
}
