package com.cytaria.polarplusmanager.sap;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class TcpSapListenerTest {

	/** The thread of a client that sends nothing ends, closing its socket, when the listener stops (it blocked in read for ever). */
	@Test
	public void idleClientIsClosedWhenTheListenerStops() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		int port = freePort(loopback);

		TcpSapListener listener = new TcpSapListener(loopback, port, new SapDiscovery());
		listener.start();
		Socket client = connect(loopback, port);
		try {
			client.setSoTimeout(5000);
			Thread.sleep(500);
			listener.interrupt();
			assertEquals(-1, client.getInputStream().read());
		} finally {
			listener.interrupt();
			listener.join(5000);
			client.close();
		}
	}

	/** A second connection from the same host closes the first, whose thread was no longer kept. */
	@Test
	public void secondClientFromTheSameHostClosesTheFirst() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		int port = freePort(loopback);

		TcpSapListener listener = new TcpSapListener(loopback, port, new SapDiscovery());
		listener.start();
		Socket first = connect(loopback, port);
		Socket second = null;
		try {
			first.setSoTimeout(3000);
			Thread.sleep(500);
			second = new Socket(loopback, port);
			assertEquals(-1, first.getInputStream().read());
		} finally {
			listener.interrupt();
			listener.join(5000);
			first.close();
			if (second != null)
				second.close();
		}
	}

	private static int freePort(InetAddress address) throws Exception {
		ServerSocket probe = new ServerSocket(0, 1, address);
		probe.close();
		return probe.getLocalPort();
	}

	/** The listener may still be opening its server socket, so the connection is tried again until it is taken. */
	private static Socket connect(InetAddress address, int port) throws Exception {
		for (int i = 0; ; i++) {
			try {
				return new Socket(address, port);
			} catch (java.net.ConnectException e) {
				if (i == 20)
					throw e;
				Thread.sleep(100);
			}
		}
	}
}
