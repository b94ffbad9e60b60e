/*
 * Describes one stream, created either empty with a service type or by parsing an SDP session
 * description. The SDP constructor reads the origin, the name and the charset. It then reads
 * optional x-level and x-br session attributes. From the first media description it takes the
 * address, the protocol and the ethertv attributes, and it collects the port of every media
 * description. Components are kept in a table keyed by their ethertv handler byte.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.sdp.SdpConnection;
import com.cytaria.polarcommons.sdp.SdpMedia;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;

import java.util.Hashtable;
import java.util.Vector;

public final class UserStream extends StreamInfo {
	/**
	 * Components of this stream, indexed by their ethertv handler.
	 */
	private Hashtable components;

	/**
	 * The device that announces the stream.
	 */
	private AbstractDevice device = null;

	public UserStream(int type) {
		components = new Hashtable();
		this.serviceType = type;
	}

	public UserStream(SessionDescription sdpd) throws Exception {
		components = new Hashtable();

		sessionVersion = sdpd.getOriginSessionVersion();

		// Any rejection in this constructor throws a bare Exception with no message. That happens
		// for a non-IP4 origin, an unknown level, a missing or non-IP4 connection, or an
		// unsupported protocol.
		if (!sdpd.getOriginNetType().equals("IP4")) {
			throw new Exception();
		}

		originAddress = sdpd.getOriginAddress();
		name = sdpd.getSessionName();
		charset = sdpd.getCharset();

		device = DeviceFactory.createByTypeName(sdpd.getOriginUsername());
		deviceType = device.getDeviceType();

		Vector v = null;

		if ((v = sdpd.getAttribute("x-level")) != null) {
			String raw = (String) v.get(0);

			// DOWN is matched without regard to case. UP, WAIT and BAD are case-sensitive
			// prefixes, so "UPLINK" gives level 1.
			if (raw.equalsIgnoreCase("DOWN")) {
				level = 0;
			} else if (raw.startsWith("UP")) {
				level = 1;
			} else if (raw.startsWith("WAIT")) {
				level = 2;
			} else if (raw.startsWith("BAD")) {
				level = 5;
			} else {
				throw new Exception();
			}
		}

		if ((v = sdpd.getAttribute("x-br")) != null) {
			String raw = (String) v.get(0);

			// The value is hex and is scaled by 8: "1F4" is 500, which gives a bitRate of 4000.
			bitRate = Long.parseLong(raw, 16) * 8;
		}

		Vector mds = sdpd.getMediaDescriptions();

		for (int i = 0; i < mds.size(); i++) {
			SdpMedia md = (SdpMedia) mds.get(i);

			// The first media description carries the stream address and attributes.
			if (i == 0) {
				SdpConnection cnx = null;
				Vector cnxs = md.getConnections();

				if (cnxs.size() > 0) {
					cnx = (SdpConnection) cnxs.firstElement();
				} else {
					// When the media has no connection line, the session-level connection is used
					// instead.
					cnx = sdpd.getConnection();
				}

				if (cnx == null) {
					throw new Exception();
				}

				if (!cnx.getAddrType().equals("IP4")) {
					throw new Exception();
				}

				remoteAddress = cnx.getAddress();

				if (md.getProtocol().equalsIgnoreCase("RTP/AVP")) {
					serviceType = 4;
				} else if (md.getProtocol().equalsIgnoreCase("udp")) {
					serviceType = 3;
				} else {
					throw new Exception();
				}

				if ((v = md.getAttribute("x-br")) != null) {
					String raw = (String) v.get(0);

					// Parsed after the session-level x-br, so a media-level value replaces it.
					bitRate = Long.parseLong(raw, 16) * 8;
				}

				if ((v = md.getAttribute("x-ethertv-CI-slot")) != null) {
					String raw = (String) v.get(0);
					// Expects "<hex slot> <decimal number>": "1A 2" gives slot 26 and
					// slotNumber 2. A value without a space throws.
					String parts[] = raw.split(" ");

					slot = (byte) Integer.parseInt(parts[0], 16);
					slotNumber = Integer.parseInt(parts[1]);
				}

				if ((v = md.getAttribute("x-ethertv-handler")) != null) {
					String raw = (String) v.get(0);

					handler = (byte) Integer.parseInt(raw, 16);
				}
			}

			// Runs for every media description, so ports holds one entry per media, in SDP order.
			ports.add(new Integer(md.getPort()));
		}
	}

	/**
	 * A component with a handler already present replaces the earlier one. The change is reported
	 * after the table is updated.
	 */
	public final void addComponent(StreamInfo2 component) {
		components.put(new Byte(component.getEthertvHandler()), component);

		this.notifyChange((byte) 40, component);
	}

	/**
	 * Returns null when no component has this handler.
	 */
	public final StreamInfo2 getComponent(byte handler) {
		StreamInfo2 component = null;

		Byte id = new Byte(handler);

		if (components.containsKey(id)) {
			component = (StreamInfo2) components.get(id);
		}

		return component;
	}

	/**
	 * Returns a new Vector each call, so changing it leaves the table untouched. The order follows
	 * the Hashtable's iteration order.
	 */
	public final Vector getComponents() {
		return new Vector(components.values());
	}
}
