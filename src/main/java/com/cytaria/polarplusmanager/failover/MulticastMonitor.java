/*
 * Watches whether the multicast groups announced for one Source are actually carrying traffic, and
 * reports the result back to that Source. run first opens one socket for each address of each
 * Group in the owner's streams. Then, once a second, it joins each group in turn, waits for a
 * single packet, and leaves again. The owner's state is set to 3 when every group delivered a
 * packet and to 1 otherwise. When the thread stops, all sockets are left and closed.
 */
package com.cytaria.polarplusmanager.failover;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;
import java.util.Hashtable;

public final class MulticastMonitor extends Thread {

	private Source owner;

	/**
	 * Keyed by the group InetAddress alone. If two announced addresses share an IP but differ in
	 * port, the later socket replaces the earlier one, which is closed at once.
	 */
	private Hashtable sockets;

	private DatagramPacket packet;

	public MulticastMonitor(final Source newOwner) {

		this.owner = newOwner;
		this.sockets = new Hashtable();
	}

	public final void run() {
		MulticastSocket oSocket;
		Group oGroup;
		byte[] buf;
		Enumeration addrs;
		Enumeration groups;
		boolean bAccess;
		InetAddress address;
		InetSocketAddress sockAddress;

		try {

			groups = owner.getStreams();
			while (groups.hasMoreElements()) {

				oGroup = (Group) groups.nextElement();

				addrs = oGroup.getAddresses().elements();
				while (addrs.hasMoreElements()) {

					sockAddress = (InetSocketAddress) addrs.nextElement();

					oSocket = new MulticastSocket(sockAddress.getPort());
					// Bounds each receive to 500 ms, so a silent group fails its check quickly
					// instead of blocking the loop.
					oSocket.setSoTimeout(500);

					MulticastSocket oldSocket = (MulticastSocket) sockets.put(sockAddress.getAddress(), oSocket);
					if (oldSocket != null) {
						oldSocket.close();
					}
				}
			}

			buf = new byte[1300];

			// One 1300-byte packet is reused for every receive. Only arrival matters, so a longer
			// datagram is simply truncated.
			packet = new DatagramPacket(buf, buf.length);

			while (!isInterrupted()) {

				try {

					sleep(1000);

					// every multicast address must deliver a packet within the socket timeout
					bAccess = true;
					Enumeration keys = sockets.keys();
					// The scan stops at the first group that fails to join or receive, so later
					// groups are not probed in that round.
					while (keys.hasMoreElements() && bAccess) {

						address = (InetAddress) keys.nextElement();
						oSocket = (MulticastSocket) sockets.get(address);

						try {

							oSocket.joinGroup(address);

							oSocket.receive(packet);

						} catch (Exception ex) {
							bAccess = false;
						} finally {
							try {
								oSocket.leaveGroup(address);
							} catch (Exception ex2) {
							}
						}
					}

					if (bAccess) {
						owner.setState((byte) 3);

					} else {
						owner.setState((byte) 1);
					}

				} catch (InterruptedException e) {
					// sleep clears the interrupt flag when it throws, so the flag is set again
					// here to let the while condition end the loop.
					interrupt();
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
			// Reached if opening or configuring a socket fails, so the owner is marked 1 and the
			// monitor stops.
			owner.setState((byte) 1);

		} finally {

			addrs = sockets.keys();
			while (addrs.hasMoreElements()) {

				try {

					address = (InetAddress) addrs.nextElement();
					oSocket = (MulticastSocket) sockets.get(address);
					try {
						oSocket.leaveGroup(address);
					} finally {
						// close runs even when leaveGroup throws, for example for a group that was
						// never joined.
						oSocket.close();
					}

				} catch (Exception ex1) {
				}
			}

		}
	}
}
