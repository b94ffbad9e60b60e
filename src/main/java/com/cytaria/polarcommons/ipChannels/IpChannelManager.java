/*
 * Keeps a table of datagram relays keyed by destination address and starts, stops, replaces or
 * removes them by that key. Each start or stop that changes a relay's state is reported to
 * Observable listeners as a ChannelStartedEvent or ChannelStoppedEvent.
 */
package com.cytaria.polarcommons.ipChannels;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;

import com.cytaria.polarplusmanager.log.TraceLog;

/**
 * Provides routing of datagrams from one or more multicast addresses to
 * respective point to point addresses
 * 
 */
public final class IpChannelManager extends Observable implements TraceLog {
	/**
	 * Maps each destination InetSocketAddress to its DatagramRelay, so one destination has at most
	 * one relay.
	 */
	private Hashtable channels = new Hashtable();

	public final void createChannel(InetSocketAddress source, InetSocketAddress destination) throws Exception {
		DatagramRelay channel = null;

		// A second relay for a destination already in the table is rejected.
		if (channels.containsKey(destination))
			throw new Exception("IPchannel already exist, cannot create, out:" + destination);

		channel = new DatagramRelay(source, destination);

		channels.put(destination, channel);
	}

	/**
	 * The argument is looked up as a destination key, not as a source address.
	 */
	public final InetSocketAddress getSourceAddress(InetSocketAddress inSocketAddress) throws Exception {
		DatagramRelay channel = null;

		channel = findChannel(inSocketAddress);

		return (channel.getSourceAddress());
	}

	public final boolean isRunning(InetSocketAddress inSocketAddress) throws Exception {
		DatagramRelay channel = null;

		channel = findChannel(inSocketAddress);

		return (channel.isRunning());
	}

	/**
	 * Each relay is stopped on its own, so one failure is logged and the rest are still stopped
	 * before the table is emptied.
	 */
	public final void removeAll() {
		Iterator iterator = null;
		InetSocketAddress destination = null;

		for (iterator = channels.keySet().iterator(); iterator.hasNext();) {
			try {
				destination = (InetSocketAddress) iterator.next();

				stopChannel(destination);
			} catch (Exception e) {
				LOGGER.error("Error removing ipChannel", e);
			}
		}

		channels.clear();
	}

	public final void replaceChannel(InetSocketAddress source, InetSocketAddress destination) throws Exception {
		DatagramRelay channel;

		// Throws if no relay exists for this destination, so replace only works on an existing
		// entry; a running relay is stopped before being overwritten.
		stopChannel(destination);

		channel = new DatagramRelay(source, destination);

		channels.put(destination, channel);
	}

	/**
	 * A relay that fails to start is logged and the loop moves on to the next.
	 */
	public final void startAll() {
		Iterator iterator = null;
		InetSocketAddress destination = null;

		for (iterator = channels.keySet().iterator(); iterator.hasNext();) {
			try {
				destination = (InetSocketAddress) iterator.next();

				startChannel(destination);
			} catch (Exception e) {
				LOGGER.error("Error starting ipChannel", e);
			}
		}
	}

	public final void startChannel(InetSocketAddress destination) throws Exception {
		DatagramRelay channel;

		channel = findChannel(destination);

		// Starting an already running relay does nothing and sends no event.
		if (!channel.isRunning()) {
			channel.start();

			notifyStarted(destination);
		}
	}

	public final void stopAll() {
		Iterator iterator = null;
		InetSocketAddress destination = null;

		for (iterator = channels.keySet().iterator(); iterator.hasNext();) {
			try {
				destination = (InetSocketAddress) iterator.next();

				stopChannel(destination);
			} catch (Exception e) {
				LOGGER.error("Error stopping ipChannel", e);
			}
		}
	}

	private void stopChannel(InetSocketAddress destination) throws Exception {
		DatagramRelay channel;

		channel = findChannel(destination);

		// Stopping a relay that is not running does nothing and sends no event.
		if (channel.isRunning()) {
			channel.stop();

			notifyStopped(destination);
		}
	}

	private DatagramRelay findChannel(InetSocketAddress destination) throws Exception {
		DatagramRelay channel = null;

		channel = (DatagramRelay) channels.get(destination);

		if (channel == null) {
			throw new Exception("IpChannel not found " + destination);
		}

		return (channel);
	}

	private void notifyStarted(InetSocketAddress destination) {
		ChannelStartedEvent event;

		event = new ChannelStartedEvent(destination);

		// Without setChanged, notifyObservers would not call any observer.
		setChanged();
		notifyObservers(event);
	}

	private void notifyStopped(InetSocketAddress destination) {
		ChannelStoppedEvent event;

		event = new ChannelStoppedEvent(destination);

		setChanged();
		notifyObservers(event);
	}
}
