/*
 * Turns the x-ha-cluster attribute lines of a session description into node objects and keys. Each
 * line is a space-separated list of tokens, mostly key=value with hex numbers. A third token of
 * T=EC sends the line to parseEcNode, which builds a DeviceList; any other line goes to parseNode,
 * which builds a ClusterDevice. parseAddress reads only the first two tokens into a LongByteKey,
 * which findNode uses to pick a line and listAddresses collects. Each parser walks the tokens in a
 * fixed order with a running offset and turns any exception into a null result.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ClusterParser implements TraceLog {


	/**
	 * Reads in order: id, mode, an optional T token, the name, an optional WM, settings, state,
	 * primary, primary state, secondary, secondary state and active state. For example, a first
	 * token ending in =1A gives time 26. A name token ending in =Main followed by the token Hall
	 * gives the name Main Hall, because tokens without '=' are appended with a space.
	 */
	private static ClusterDevice parseNode(String __x_ha_cluster_value) {		

		ClusterDevice n = new ClusterDevice();

		try {

			String[] parts = __x_ha_cluster_value.split(" ");
			String[] record;
			int offset = 0;
			long time;
			byte mode;
			String name;

			// id parameter
			record = parts[offset].split("=");
			time = Long.parseLong(record[1], 16);
			n.setTime(time);
			offset++;

			// mode parameter
			record = parts[offset].split("=");
			mode = (byte)Integer.parseInt(record[1], 16);
			n.setMode(mode);
			offset++;

			// name parameter
			record = parts[offset].split("=");
			// Only the key is checked here: when it is T, the type token is skipped and the name
			// comes from the next token.
			if (record[0].equals("T")) // type parameter
				offset++;

			name = parts[offset].split("=")[1];
			n.setName(name);
			offset++;

			while (parts[offset].indexOf("=") == -1) { // extend string if contains spaces
				name = n.getName();
				name = name.concat(" " + parts[offset]);
				n.setName(name);
				offset++;
			}

			// WM parameter
			record = parts[offset].split("=");

			// WM is optional. When it is absent the offset does not move, and this same token is
			// read as the settings token. AUTO consumes one more bare decimal token as the group
			// number. An unrecognised WM value leaves the group unset.
			if (record[0].equals("WM")) {
				offset++;
				String grp = record[1];

				if (grp.equals("AUTO")) {
					String value = parts[offset];
					int code = Integer.parseInt(value);
					offset++;
					n.setGroup(new NumberedGroup((short)code));
				}
				else if (grp.equals("SEMI")) {
					n.setGroup(new DefaultGroup());
				}
				else if (grp.equals("MANUAL")) {
					n.setGroup(new NoneType());
				}
				else if (grp.equals("DELEG")) {
					n.setGroup(new ThreeType());
				}
			}

			// settings ID parameter
			record = parts[offset].split("=");
			offset++;
			
			// A token such as K= splits into a single element because String.split drops trailing
			// empty strings, so no settings object is set.
			if (record.length > 1) {
				
				String settings = record[1];
				
				n.setSettings(new Asw3000Device(settings));
				
			}

			// state parameter
			record = parts[offset].split("=");
			
			// UP maps to 1, WAIT to 2 and DOWN to 0; any other value leaves the index unchanged.
			if (record[1].startsWith("UP"))
				n.setIndex(1);
			else if (record[1].startsWith("WAIT"))
				n.setIndex(2);
			else if (record[1].startsWith("DOWN"))
				n.setIndex(0);

			offset++;

			// primary parameter
			record = parts[offset].split("=");

			// The slot is paired with the node's own id to look up the service. If no service is
			// found, the primary stays null, the state step below throws, and the whole line
			// yields null.
			byte primarySlot = (byte)Integer.parseInt(record[1], 16);
			TimedKey primaryKey = new TimedKey(time, primarySlot);
			n.setPrimary(DeviceManager.getInstance().findServiceByKey(primaryKey));

			offset++;

			// primary state parameter
			record = parts[offset].split("=");

			// OK, ERROR and INCOMP set the looked-up service's mode to 1, 2 and 3; other values
			// leave it as it was.
			if (record[1].startsWith("OK")) {
				n.getPrimary().setMode(1);
			}
			else if (record[1].startsWith("ERROR")) {
				n.getPrimary().setMode(2);
			}
			else if (record[1].startsWith("INCOMP")) {
				n.getPrimary().setMode(3);
			}

			offset++;

			// secondary parameter
			record = parts[offset].split("=");

			byte secondarySlot = (byte)Integer.parseInt(record[1], 16);
			TimedKey secondaryKey = new TimedKey(time, secondarySlot);
			n.setSecondary(DeviceManager.getInstance().findServiceByKey(secondaryKey));

			offset++;

			// secondary state parameter
			record = parts[offset].split("=");

			if (record[1].startsWith("OK")) {
				n.getSecondary().setMode(1);
			}
			else if (record[1].startsWith("ERROR")) {
				n.getSecondary().setMode(2);
			}
			else if (record[1].startsWith("INCOMP")) {
				n.getSecondary().setMode(3);
			}

			offset++;

			// state parameter
			record = parts[offset].split("=");
			// The last token is a hex byte, so a value of 0A stores 10.
			byte state = (byte)Integer.parseInt(record[1], 16);
			n.setState(state);

		}
		catch (Exception e) {

			// catch parse error
			n = null;

		}

		return n;
		
	}


	/**
	 * Uses the same header as parseNode up to the state, but WM has no DELEG case and there is no
	 * settings token. After the state come any number of M entries, then any number of R entries,
	 * then an optional SS group, each read while the key keeps matching.
	 */
	private static DeviceList parseEcNode(String __x_ha_cluster_value) {		

		DeviceList n = new DeviceList();

		try {
			
			String[] parts = __x_ha_cluster_value.split(" ");
			String[] record;
			int offset = 0;
			long time;
			byte mode;
			String name;

			// id parameter
			record = parts[offset].split("=");
			time = Long.parseLong(record[1], 16);
			n.setTime(time);
			offset++;

			// mode parameter
			record = parts[offset].split("=");
			mode = (byte)Integer.parseInt(record[1], 16);
			n.setMode(mode);
			offset++;

			// name parameter
			record = parts[offset].split("=");
			if (record[0].equals("T")) // type parameter
				offset++;

			name = parts[offset].split("=")[1];
			n.setName(name);
			offset++;
			
			while (parts[offset].indexOf("=") == -1) { // extend string if contains spaces
				name = n.getName();
				name = name.concat(" " + parts[offset]);
				n.setName(name);
				offset++;
			}

			// WM parameter
			record = parts[offset].split("=");

			if (record[0].equals("WM")) {
				offset++;
				String grp = record[1];

				if (grp.equals("AUTO")) {
					String value = parts[offset];
					int code = Integer.parseInt(value);
					offset++;
					n.setGroup(new NumberedGroup((short)code));
				}
				else if (grp.equals("SEMI")) {
					n.setGroup(new DefaultGroup());
				}
				else if (grp.equals("MANUAL")) {
					n.setGroup(new NoneType());
				}
			}

			// state parameter
			record = parts[offset].split("=");

			if (record[1].startsWith("UP"))
				n.setIndex(1);
			else if (record[1].startsWith("WAIT"))
				n.setIndex(2);
			else if (record[1].startsWith("DOWN"))
				n.setIndex(0);

			offset++;

			// addressbook parameter
			record = parts[offset].split("=");

			while (record[0].equals("M")) { // address parameter

				InetAddress addr;
				int port;
				byte slot = (byte)Integer.parseInt(record[1], 16);
				offset++;
				addr = InetAddress.getByName(parts[offset]);
				offset++;
				port = Integer.parseInt(parts[offset]);
				offset++;
				boolean update = parts[offset].equals("I");
				offset++;
				EncoderDevice encoder = com.cytaria.polarplusmanager.DeviceManager.getInstance().findEncoder(time, slot);

				if (encoder != null) {

					n.addItem(encoder);
					n.putAddress(encoder, new InetSocketAddress(addr, port));

					if (update)
						n.notifyAddressAdded(encoder);

				}

				// At the end of the tokens, a one-element array with an empty key is used, so the
				// M and R loops stop without reading past the array.
				record = offset < parts.length ? parts[offset].split("=") : new String[] { "" };

			}
			
			// R parameter
			while (record[0].equals("R")) { // mapping parameter

				byte slotAudio;
				byte slotData = -1;
				slotAudio = (byte)Integer.parseInt(record[1], 16);
				offset++;
				
				// A data token of - means no data slot, kept as -1 and stored as a null mapping. A
				// data token of FF also casts to -1 and is treated the same way.
				if (!parts[offset].equals("-"))
					slotData = (byte)Integer.parseInt(parts[offset], 16);
					
				offset++;
				boolean update = parts[offset].equals("I");
				offset++;
				EncoderDevice encoderAudio = com.cytaria.polarplusmanager.DeviceManager.getInstance().findEncoder(time, slotAudio);

				if (encoderAudio != null) {
					if (slotData == -1)
						n.putMapping(encoderAudio, null);
					else {
						EncoderDevice encoderData = com.cytaria.polarplusmanager.DeviceManager.getInstance().findEncoder(time, slotData);
						n.putMapping(encoderAudio, encoderData);
					}
					if (update)
						n.notifyAddressAdded(encoderAudio);
				}

				record = offset < parts.length ? parts[offset].split("=") : new String[] { "" };

			}

			// SS parameter
			AbstractConnection s = null;

			if (record[0].equals("SS")) { // device settings parameter

				DeviceConnection connection;
				byte slot;
				int input;
				int output;
				// SS carries a hex type and a value token, followed by tokens such as input3-0A
				// (input 3 for slot 10) and output2-0B. The number is cut out with substring(5) or
				// substring(6).
				int type = Integer.parseInt(record[1], 16);
				offset++;
				String value = parts[offset];
				offset++;
				Hashtable indices = new Hashtable(0);

				while (parts[offset].indexOf("input") != -1) {

					record = parts[offset].split("-");
					input = Integer.parseInt(record[0].substring(5));
					slot = (byte)Integer.parseInt(record[1], 16);
					offset++;

					EncoderDevice encoder = com.cytaria.polarplusmanager.DeviceManager.getInstance().findEncoder(time, slot);
					
					if (encoder != null)
						indices.put(encoder, new Integer(input));

				}

				Hashtable slots = new Hashtable(0);

				while (offset < parts.length && parts[offset].indexOf("output") != -1) {

					record = parts[offset].split("-");
					output = Integer.parseInt(record[0].substring(6));
					slot = (byte)Integer.parseInt(record[1], 16);
					offset++;

					EncoderDevice encoder = com.cytaria.polarplusmanager.DeviceManager.getInstance().findEncoder(time, slot);

					if (encoder != null)
						slots.put(encoder, new Integer(output));

				}

				// Only type 0 builds a DeviceConnection. Any other type leaves s null, which is
				// then passed to setSettings.
				if (type == 0) { // type 0: device connection
					connection = new DeviceConnection(value);
					connection.setIndexTable(indices);
					connection.setSlotTable(slots);
					s = connection;
				}

			}

			n.setSettings(s);

		}
		catch (Exception e) {

			// catch parse error
			n = null;

		}

		return n;
		
	}


	/**
	 * Reads only the hex id and hex mode tokens and checks nothing else, so a line that parseNode
	 * rejects can still give a key.
	 */
	private static LongByteKey parseAddress(String __x_ha_cluster_value) {

		LongByteKey key = null;

		try {

			String[] parts = __x_ha_cluster_value.split(" ");
			String[] record;
			int offset = 0;
			long time;
			byte mode;

			// id parameter
			record = parts[offset].split("=");
			time = Long.parseLong(record[1], 16);
			offset++;

			// mode parameter
			record = parts[offset].split("=");
			mode = (byte)Integer.parseInt(record[1], 16);
			offset++;

			key = new LongByteKey(time, mode);

		}
		catch (Exception e) {

			// catch parse error
			key = null;

		}

		return key;

	}


	/**
	 * List all nodes included in the session description.
	 * @param description session description (already parsed)
	 * @return list of all nodes included in the description
	 */
	public static Vector listNodes(SessionDescription description) {

		Vector nodes = new Vector(0);

		try {

			Vector values = description.getAttribute("x-ha-cluster");

			if (values == null)
				return nodes;

			Enumeration e = values.elements();

			while (e.hasMoreElements()) {

				String s = (String)e.nextElement();
				String[] parts = s.split(" ");
				// The third token picks the parser. A line with fewer than three tokens throws
				// here, outside the per-line parsers, and turns the whole result into null instead
				// of skipping that line.
				String[] record = parts[2].split("=");
				int offset = 0;

				if (record[0].equals("T")) { // type parameter

					if (record[1].equals("EC")) // type: encoder
						offset = 2;

				}

				ServiceInfo n = null;

				switch (offset) {
					default:
						n = parseNode(s);
						break;
					case 2:
						n = parseEcNode(s);
						break;
				}

				// Lines that fail to parse come back null and are left out, so the result can be
				// shorter than the attribute list.
				if (n != null)
					nodes.add(n);

			}

		}
		catch (Exception e) {

			// catch parse error
			nodes = null;

		}

		return nodes;

	}


	/**
	 * Find a node in a session description.
	 * @param description session description (already parsed)
	 * @param fullKey long and slot as used for main parameter 'x-ha-cluster'
	 * @return node object when found, else null
	 */
	public static ServiceInfo findNode(SessionDescription description, LongByteKey fullKey) {

		ServiceInfo n = null;

		try {

			Vector values = description.getAttribute("x-ha-cluster");

			if (values == null)
				return null;

			Enumeration e = values.elements();

			// When a matching line fails to parse, n stays null and later lines are still tried.
			// An exception anywhere ends the search with whatever n holds.
			while (e.hasMoreElements() && n == null) {

				String s = (String)e.nextElement();
				LongByteKey key = parseAddress(s);

				if (key != null && key.equals(fullKey)) {

					String[] parts = s.split(" ");
					String[] record = parts[2].split("=");
					int offset = 0;

					if (record[0].equals("T")) { // type parameter

						if (record[1].equals("EC")) // type: encoder
							offset = 2;

					}

					switch (offset) {
					case 0:
						n = parseNode(s);
						break;
					case 2:
						n = parseEcNode(s);
						break;
					}

				}

			}
		}
		catch (Exception e) {

			// catch parse error

		}

		return n;

	}


	/**
	 * List the keys of all nodes included in the session description.
	 * @param description session description (already parsed)
	 * @return list of the keys of all nodes included in the description
	 */
	public static Vector listAddresses(SessionDescription description) {

		Vector keys = new Vector(0);

		try {

			Vector values = description.getAttribute("x-ha-cluster");

			if (values == null)
				return keys;

			Enumeration e = values.elements();

			while (e.hasMoreElements()) {

				String s = (String)e.nextElement();
				LongByteKey key = parseAddress(s);

				// Lines whose first two tokens do not parse are skipped rather than failing the
				// whole list.
				if (key != null)
					keys.add(key);

			}

		}
		catch (Exception e) {

			// catch parse error
			keys = null;

		}

		return keys;

	}


}
