/*
 * Relays UDP datagrams received on a source address, unicast or multicast, to one destination on a
 * dedicated thread. start opens both sockets and then launches the thread that runs run; stop
 * clears the thread reference and closes the sockets. The volatile relayThread field is the shared
 * stop signal between the caller and the relay thread.
 */
package com.cytaria.polarcommons.ipChannels;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import com.cytaria.commons.ByteUtils;
import com.cytaria.polarplusmanager.log.TraceLog;

final class DatagramRelay implements TraceLog, Runnable {
	private InetSocketAddress source = null;
	private InetSocketAddress destination = null;
	private DatagramSocket inSocket = null;
	private DatagramSocket outSocket = null;
	/**
	 * Null means not running; the relay loop keeps going only while this still refers to its own
	 * thread.
	 */
	private volatile Thread relayThread = null;

	public final InetSocketAddress getSourceAddress() {
		return (source);
	}

	public final void run() {
		Thread tSelf;
		byte[] datagramBuffer;
		DatagramPacket datagram;

		tSelf = Thread.currentThread();

		// One 1500-byte buffer is reused for every datagram; larger datagrams do not fit whole.
		datagramBuffer = new byte[1500];
		datagram = new DatagramPacket(datagramBuffer, datagramBuffer.length);

		while (relayThread == tSelf) {
			try {
				inSocket.receive(datagram);

				// redirect datagram
				datagram.setSocketAddress(destination);
				outSocket.send(datagram);
			} catch (SocketTimeoutException e) {
			} catch (Exception e) {
				LOGGER.error("Mapping datagram " + this, e);
			}
		}
	}

	public DatagramRelay(InetSocketAddress source, InetSocketAddress destination) throws Exception {
		super();

		this.source = source;
		this.destination = destination;
		LOGGER.debug("Created " + this);
	}

	public final void start() throws Exception {
		MulticastSocket multicastSocket = null;

		LOGGER.debug("Starting " + this);

		try {
		// For a multicast source the socket must also join the group before it receives group
		// traffic.
		if (source.getAddress().isMulticastAddress()) {
			// on Windows bind to the port only, elsewhere bind to the group
			// socket address
			if (ByteUtils.IS_WINDOWS)
				multicastSocket = new MulticastSocket(source.getPort());
			else
				multicastSocket = new MulticastSocket(source);

			multicastSocket.joinGroup(source.getAddress());

			inSocket = multicastSocket;
		} else {
			inSocket = new DatagramSocket(source.getPort());
		}

		if (destination.getAddress().isMulticastAddress()) {
			outSocket = new MulticastSocket();
		} else {
			outSocket = new DatagramSocket();
		}
		} catch (Exception e) {
			if (multicastSocket != null)
				multicastSocket.close();
			closeSockets();
			throw e;
		}

		// The thread starts only after both sockets exist, because run uses them straight away.
		relayThread = new Thread(this);
		relayThread.start();
	}

	public final void stop() {
		// Cleared before the sockets close, so the loop sees the stop signal once the blocked
		// receive fails on the closed socket.
		relayThread = null;

		closeSockets();

		LOGGER.debug("Stopped " + this);
	}

	public final String toString() {
		return ("IpChannel " + source + " -> " + destination);
	}

	public final boolean isRunning() {
		if (relayThread != null)
			return (true);
		else
			return (false);
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();

		closeSockets();
	}

	private void closeSockets() {
		if ((inSocket != null) && !inSocket.isClosed()) {
			inSocket.close();
		}

		if ((outSocket != null) && !outSocket.isClosed()) {
			outSocket.close();
		}
	}
}
