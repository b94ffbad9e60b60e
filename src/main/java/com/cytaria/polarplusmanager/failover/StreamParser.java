/*
 * Turns one SDP session description into a Stream subclass, or null when the origin username is
 * not a known source type. The session name decides the shape: NONE gives an AddressEntry holding
 * only a tuner state. Otherwise the x-type attribute decides between a NodeEntry with a transport
 * mode and a HandlerStream with a handler id. Each decoder maps text to small byte codes, and
 * unknown text falls back to -1 or 0.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarcommons.sdp.SdpConnection;
import com.cytaria.polarcommons.sdp.SdpMedia;
import com.cytaria.polarcommons.sdp.SessionDescription;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

public final class StreamParser {
	/**
	 * Returns -1 for unknown names, which makes parse return null.
	 */
	private static byte decodeSourceType(String str) {
		byte type = -1;
		
		// startsWith is case-sensitive, while equalsIgnoreCase is not. Because this test comes
		// first, any name beginning with EtherTv_DVBS, including EtherTv_DVBS2 forms with that
		// exact case, maps to 0 before the type-16 test is reached.
		if (str.startsWith("EtherTv_DVBSQ") || str.equalsIgnoreCase("EtherTV_DVBS_Q") || str.startsWith("EtherTv_DVBS") || str.equalsIgnoreCase("EtherTV_DVBS__")) {
			type = 0;
		} else if (str.equalsIgnoreCase("EtherTV_DVBS2_Q") || str.equalsIgnoreCase("EtherTV_DVBS2__")) {
			type = 16;
		} else if (str.startsWith("EtherTv_DVBTQ") || str.equalsIgnoreCase("EtherTV_DVBT_Q") || str.startsWith("EtherTv_DVBT") || str.equalsIgnoreCase("EtherTV_DVBT__")) {
			type = 1;
		} else if (str.equalsIgnoreCase("EtherTV_DVBA_Q") || str.equalsIgnoreCase("EtherTV_DVBA__")) {
			type = 2;
		} else if (str.equalsIgnoreCase("EtherTV_DVBC_Q") || str.equalsIgnoreCase("EtherTV_DVBC__")) {
			type = 3;
		} else if (str.equalsIgnoreCase("EtherTV_TRANSC")) {
			type = 5;
		} else if (str.equalsIgnoreCase("EtherTV_BRIDGE_Q") || str.equalsIgnoreCase("EtherTV_IPMUX_Q") || str.equalsIgnoreCase("EtherTV_BRIDGE__") || str.equalsIgnoreCase("EtherTV_IPMUX__")) {
			type = 6;
		} else if (str.equalsIgnoreCase("IPMUX")) {
			type = 7;
		} else if (str.equalsIgnoreCase("EtherTV_STBIP_Q") || str.equalsIgnoreCase("EtherTV_STBIP__")) {
			type = 12;
		} else if (str.equalsIgnoreCase("EtherTV_CDNE_Q") || str.equalsIgnoreCase("EtherTV_CDNC_Q") || str.equalsIgnoreCase("EtherTV_CDNE__") || str.equalsIgnoreCase("EtherTV_CDNC__")) {
			type = 8;
		} else if (str.equalsIgnoreCase("EtherTV_CDND_Q") || str.equalsIgnoreCase("EtherTV_CDND__")) {
			type = 9;
		}
		return type;
	}
	/**
	 * UP prefix gives 3, WAIT gives 2, DOWN or a TUNE prefix gives 1, and anything else gives 0.
	 */
	private static byte decodeTunerState(String str) {
		byte state = 0;
		
		if (str.startsWith("UP")) {
			state = 3;
		} else if (str.equalsIgnoreCase("WAIT")) {
			state = 2;
		} else if (str.equalsIgnoreCase("DOWN")) {
			state = 1;
		} else if (str.startsWith("TUNE")) {
			state = 1;
		}
		return state;
	}
	/**
	 * RTP/AVP and udp share the rule that format 33 gives 1 for an MPTS transport mode and 0
	 * otherwise. Other formats give 2 under RTP/AVP and 3 under udp, and any other protocol gives
	 * -1.
	 */
	private static byte decodeProtocol(String protocol, String format, String tsmode) {
		byte mode = -1;
		
		if (protocol.equalsIgnoreCase("RTP/AVP")) {
			if (format.equals(Byte.toString((byte) 33))) {
				if ((tsmode != null) && tsmode.equals("MPTS")) {
					mode = 1;
				} else {
					mode = 0;
				}
			} else {
				mode = 2;
			}
		} else if (protocol.equalsIgnoreCase("udp")) {
			if (format.equals(Byte.toString((byte) 33))) {
				if ((tsmode != null) && tsmode.equals("MPTS")) {
					mode = 1;
				} else {
					mode = 0;
				}
			} else {
				mode = 3;
			}
		}
		return mode;
	}
	/**
	 * Like the tuner decoder, except that BAD maps to 2 and TUNE is not recognised.
	 */
	private static byte decodeLinkState(String str) {
		byte state = 0;
		
		if (str.startsWith("UP")) {
			state = 3;
		} else if (str.equalsIgnoreCase("WAIT")) {
			state = 2;
		} else if (str.equalsIgnoreCase("DOWN")) {
			state = 1;
		} else if (str.equalsIgnoreCase("BAD")) {
			state = 2;
		}
		return state;
	}
	/**
	 * Exceptions from the SDP accessors, from an empty attribute or media vector and from
	 * Byte.parseByte are not caught and leave through the throws clause.
	 */
	public static Stream parse(SessionDescription sdp) throws Exception {
		AddressEntry hw = null;
		NodeEntry dev = null;
		HandlerStream pri = null;
		Stream stream = null;
		byte type;
		
		if ((type = decodeSourceType(sdp.getOriginUsername())) != -1) {
			InetAddress addr = sdp.getOriginAddress();
			
			if (!sdp.getSessionName().equals("NONE")) {
				Vector vec;
				boolean program = false;
				
				if ((vec = sdp.getAttribute("x-type")) != null) {
					String str = (String) vec.get(0);
					
					if (str.equals("PROGRAM")) {
						program = true;
					}
				}
				byte level = 0;
				
				if ((vec = sdp.getAttribute("x-level")) != null) {
					String str = (String) vec.get(0);
					
					level = decodeLinkState(str);
				}
				vec = new Vector(0);
				
				Vector streams = sdp.getMediaDescriptions();
				
				// One socket address per media description, taken from its first connection
				// address and the media port, in media order; this order gives the first address
				// used for channel setup and for keys.
				for (int i = 0; i < streams.size(); i++) {
					SdpMedia desc = (SdpMedia) streams.get(i);
					SdpConnection con = (SdpConnection) desc.getConnections().firstElement();
					InetSocketAddress saddr = new InetSocketAddress(con.getAddress(), desc.getPort());
					
					vec.add(saddr);
				}
				SdpMedia info;
				
				// Program descriptions carry a handler id, all others a transport mode
				if (!program) {
					// For non-program streams the x-level value becomes the node's state, and the
					// mode comes from the first media's protocol, first format and optional
					// tsmode.
					dev = new NodeEntry(addr, type);
					dev.setAddresses(vec);
					dev.setState(level);
					
					String protocol;
					String format;
					String tsmode = null;
					byte mode;
					
					info = (SdpMedia) streams.get(0);
					protocol = info.getProtocol();
					format = info.getFormats()[0];
					if ((vec = info.getAttribute("x-ethertv-tsmode")) != null) {
						tsmode = (String) vec.get(0);
					}
					mode = decodeProtocol(protocol, format, tsmode);
					dev.setMode(mode);
					stream = dev;
				} else {
					// For program streams the same x-level value is stored as the priority instead
					// of a state.
					pri = new HandlerStream(addr, type);
					pri.setAddresses(vec);
					pri.setPriority(level);
					
					info = (SdpMedia) streams.get(0);
					// Without this attribute the handler id stays 0; a value outside -128 to 127
					// or a non-numeric value makes Byte.parseByte throw.
					if ((vec = info.getAttribute("x-ethertv-handler")) != null) {
						String str = (String) vec.get(0);
						
						pri.setHandlerId(Byte.parseByte(str));
					}
					stream = pri;
				}
			} else {
				// For NONE sessions no addresses are collected; only the first media's x-level,
				// read through the tuner decoder, is kept as the flag.
				hw = new AddressEntry(addr, type);
				
				Vector streams;
				SdpMedia info;
				Vector vec;
				
				streams = sdp.getMediaDescriptions();
				info = (SdpMedia) streams.get(0);
				if ((vec = info.getAttribute("x-level")) != null) {
					String str = (String) vec.get(0);
					byte state = decodeTunerState(str);
					
					hw.setFlag(state);
				}
				stream = hw;
			}
		}
		return stream;
	}
}
