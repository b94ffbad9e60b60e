/*
 * Listens for SAP announcements and keeps the Source objects held by HaManager in step with them.
 * Each SDP payload is parsed into one of three entry kinds. The matching Source is looked up by
 * address and level. An announce (message type 0) refreshes that peer's Expiry timer and applies
 * the announced data, while a delete (message type 1) sets the peer's state to 0. Each Expiry
 * reports back through update with notification type 256. expirePeer then drops the peer to state
 * 0 if no announcement arrived since. The timers table is shared between the receiving thread and
 * those notifications, so it is only touched in synchronized methods.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarcommons.sap.SapPacket;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.ha.notification.Notification;
import com.cytaria.polarplusmanager.ha.notification.SourceTimestampNotification;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

public final class SapListener extends Thread implements Observer, TraceLog {

	/**
	 * Holds one Expiry per Source, created on the first announcement from that peer.
	 */
	private Hashtable timers;

	public SapListener() {

		this.timers = new Hashtable();
	}

	private void handleMessage(final SapPacket newMsg) {

		try {

			// Packets with any payload type other than SDP are ignored. Parse errors are swallowed
			// in the catch below, so one malformed packet never stops the listener.
			if (!newMsg.getPayloadType().equals("application/sdp")) {
				return;
			}

			SessionDescription sdp;
			sdp = new SessionDescription(newMsg.getPayload());

			// A null result means the SDP is not one of the recognised kinds, so the packet is
			// dropped.
			Stream oStr = StreamParser.parse(sdp);
			if (oStr == null) {
				return;
			}

			switch (oStr.getType()) {
			case 0:
				handleInstance(newMsg.getMessageType(), (AddressEntry) oStr);
				break;
			case 1:
				handleGroup(newMsg.getMessageType(), (NodeEntry) oStr);
				break;
			case 2:
				handleSession(newMsg.getMessageType(), (HandlerStream) oStr);
				break;
			}

		} catch (Exception ex) {
		}
	}

	private void handleInstance(final byte msgType, final AddressEntry newVal) {

		// Announcements from a source not present in any HaManager feed are discarded; no new peer
		// is created here.
		Source oFound = findPeer(newVal.getAddress(), newVal.getLevel());
		if (oFound == null) {
			return;
		}

		switch (msgType) {
		case 0:

			touchPeer(oFound);
			oFound.setState(newVal.getFlag());
			break;

		case 1:

			oFound.setState((byte) 0);
			break;
		}
	}

	private void handleGroup(final byte msgType, final NodeEntry newVal) {

		Source oFound = findPeer(newVal.getAddress(), newVal.getLevel());
		if (oFound == null) {
			return;
		}

		switch (msgType) {
		case 0:

			touchPeer(oFound);

			Group oEntry;
			// A new Group is built from each announcement and passed to addStream, so how repeated
			// announcements merge is decided by Source.
			oEntry = new Group(newVal.getAddresses(), newVal.getMode());
			oEntry.setState(newVal.getState());
			oFound.addStream(oEntry);
			break;

		case 1:

			oFound.setState((byte) 0);
			break;
		}
	}

	private void handleSession(final byte msgType, final HandlerStream newVal) {

		Source oFound = findPeer(newVal.getAddress(), newVal.getLevel());
		if (oFound == null) {
			return;
		}

		switch (msgType) {
		case 0:

			touchPeer(oFound);

			ConfigKey oStream;
			oStream = new ConfigKey(newVal.getHandlerId());
			// The handler id and priority go into a ConfigKey, which is applied to the stream
			// identified by the announced addresses.
			oStream.setSecond(newVal.getPriority());

			oFound.updateStream(newVal.getAddresses(), oStream);
			break;

		case 1:

			oFound.setState((byte) 0);
			break;
		}
	}

	private static Source findPeer(final InetAddress address, final byte type) {

		Source oFound;
		Source oSrc;
		HaManager oList;

		oList = HaManager.getInstance();
		oFound = null;

		Enumeration feeds = oList.getGroups();
		// Returns the first Source whose address and type both match, scanning feeds in HaManager
		// order and stopping at the first hit. Returns null when nothing matches.
		while (feeds.hasMoreElements() && oFound == null) {

			Feed oFeed = (Feed) feeds.nextElement();

			Enumeration sessions = oFeed.sessionKeys();
			while (sessions.hasMoreElements() && oFound == null) {

				oSrc = (Source) sessions.nextElement();

				if (oSrc.getAddress().equals(address)
						&& oSrc.getType() == type) {
					oFound = oSrc;
				}
			}
		}

		return oFound;
	}

	private synchronized void touchPeer(final Source peer) {

		Expiry oTimer;

		oTimer = (Expiry) timers.get(peer);
		if (oTimer == null) {

			oTimer = new Expiry(this, peer);
			oTimer.addObserver(this);
			timers.put(peer, oTimer);
		}

		// Every announcement restarts the timer, including the one that created it.
		oTimer.resetTimer();
	}

	private synchronized void expirePeer(final Source peer, final long expTime) {

		Expiry oTimer;

		oTimer = (Expiry) timers.get(peer);
		if (oTimer == null) {
			return;
		}

		// The peer only expires if it was last seen before the notified timestamp. An announcement
		// that arrived after the timer fired keeps the peer alive.
		if (oTimer.getLastSeen() < expTime) {
			peer.setState((byte) 0);

			// The timer is discarded only when HaManager no longer holds the peer in any group.
			// Otherwise it stays, so a later announcement can revive the peer.
			if (HaManager.getInstance().findGroup(peer) == null) {

				oTimer.deleteObserver(this);
				timers.remove(peer);
			}
		}
	}


	private void handleNotification(
			final SourceTimestampNotification newMessage) {

		expirePeer(newMessage.getSource(), newMessage.getTimestamp());
	}


	public final void run() {
		InetAddress mcastaddr = null;
		MulticastSocket oSocket = null;

		try {

			// This is the well-known SAP announcement group and port.
			mcastaddr = InetAddress.getByName("224.2.127.254");
			oSocket = new MulticastSocket(9875);
			// The one-second timeout makes receive return regularly. The timeout exception is
			// swallowed below, and the interrupt flag is rechecked at least once a second.
			oSocket.setSoTimeout(1000);

			oSocket.joinGroup(mcastaddr);

			// A large receive buffer lets bursts of announcements queue while handleMessage works
			// through earlier ones.
			oSocket.setReceiveBufferSize(150000);

			byte[] rbuf = new byte[1300];
			DatagramPacket oPacket = new DatagramPacket(rbuf, rbuf.length);

			while (!isInterrupted()) {

				try {

					oSocket.receive(oPacket);

					// Only the bytes actually received, given by getLength, are handed to
					// SapPacket, because the buffer is reused.
					handleMessage(new SapPacket(oPacket.getData(), oPacket
							.getLength()));

				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
			LOGGER.error("ERROR: " + e.toString());
		} finally {
			// mcastaddr is always set before oSocket is created, so leaveGroup never gets a null
			// group here. A leave failure is ignored so that close still runs.
			if (oSocket != null) {
				try {
					oSocket.leaveGroup(mcastaddr);
				} catch (Exception ex) {
				}
				oSocket.close();
			}
		}
	}

	public final void update(final java.util.Observable source,
			final Object newMessage) {
		Notification oNtfy = (Notification) newMessage;

		// Only type 256 is handled; any other type is ignored. An argument that is not a
		// Notification throws ClassCastException back to the notifying Observable.
		switch (oNtfy.getType()) {

		case 256:
			handleNotification((SourceTimestampNotification) newMessage);
			break;
		}
	}
}
