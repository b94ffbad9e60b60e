package com.cytaria.polarplusmanager.simulcrypt.xml;

import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.EndpointMapping;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for the CSA configuration file
 * 
 */
public final class CsaConfigParser extends XmlConfigParser {

	// Base port for stream dedication
	private int basePort;
	// Hashtable<Short, CaDescriptor> indexed by key id
	private Hashtable keysById = null;
	// List of stream mappings
	private Vector streams = null;
	// Log configuration
	private LogConfig logConfig = null;

	/**
	 * Constructs a CSA configuration parser
	 * 
	 * @param cfg the binary data to parse
	 */
	public CsaConfigParser(byte[] cfg) {

		// This is the same DTD name that CsaConfigWriter puts in its doctype, so files written
		// there name the DTD this parser validates against.
		super("csa_config.dtd", cfg);

		// Keys are stored under a Short of getServiceId(). A later key with the same id replaces
		// the earlier one.
		keysById = new Hashtable(0);
		streams = new Vector(0);
	}

	/**
	 * Gets the base port
	 * 
	 * @return the base port
	 */
	public final int getBasePort() {
		return basePort;
	}

	/**
	 * Gets the current logging configuration
	 * 
	 * @return the log configuration
	 */
	public final LogConfig getLogConfig() {
		return logConfig;
	}

	/**
	 * Gets the list of streams
	 * 
	 * @return the list of streams
	 */
	public final Vector getStreams() {
		return streams;
	}

	/**
	 * Gets the list of keys
	 * 
	 * @return the list of keys
	 */
	public final Enumeration getKeys() {
		// Hashtable order, not document order.
		return keysById.elements();
	}

	/**
	 * The overridden method for configuration parsing
	 * 
	 * @throws Exception if the parsing fails
	 */
	@Override
	protected final void parseRoot() throws Exception {

		// Any exception here, such as a missing basePort, ends the whole parse. Bad single key or
		// stream elements are only dropped.
		parseBasePort();

		parseKeys();

		parseStreams();

		logConfig = readLogConfig();
	}

	/**
	 * Parses the base port
	 * 
	 */
	private void parseBasePort() {

		NodeList nlist = document.getElementsByTagName("cytaria_csa_config");

		// The root element must be cytaria_csa_config with a basePort attribute; otherwise a null
		// node gives a NullPointerException.
		Node config = nlist.item(0);
		NamedNodeMap attrs = config.getAttributes();
		Node item = attrs.getNamedItem("basePort");
		basePort = Integer.parseInt(item.getNodeValue());
	}

	/**
	 * Parses the keys
	 * 
	 */
	private void parseKeys() {

		NodeList nlist = document.getElementsByTagName("key_list");
		if (nlist.getLength() > 0) {

			Node root = nlist.item(0);

			// Parse children
			NodeList children = root.getChildNodes();
			// Only direct children named key count; whitespace text nodes are skipped.
			for (int size = children.getLength(), c = 0; c < size; c++) {
				Node first = children.item(c);

				if (first.getNodeName().equals("key")) {
					CaDescriptor key = parseKey(first);

					if (key != null) {
						keysById.put(new Short(key.getServiceId()), key);
					}
				}
			}

		}
	}

	/**
	 * Parses a single-key config element
	 * 
	 * @param node the triplet (DataId, Port, Rate) we need
	 * 
	 * @return the requested key, or null if the element is invalid
	 */
	private static CaDescriptor parseKey(Node node) {

		// Any failure, such as a missing attribute or a non-numeric value, returns null so the
		// caller drops just this key.
		CaDescriptor key = null;
		try {
			NamedNodeMap attrs = node.getAttributes();

			Node item = attrs.getNamedItem("id");
			// The cast keeps the low 16 bits: 65535 becomes -1 and 70000 becomes 4464. The writer
			// masks with 0xffff, so -1 is written back as 65535.
			short dataId = (short) Integer.parseInt(item.getNodeValue());
			item = attrs.getNamedItem("port");
			int port = Integer.parseInt(item.getNodeValue());
			item = attrs.getNamedItem("rate");
			short rate = (short) Integer.parseInt(item.getNodeValue());

			key = new CaDescriptor(dataId);
			// port is stored with setKeyIndex and rate with setVersion.
			key.setKeyIndex(port);
			key.setVersion(rate);

		} catch (Exception e) {
			key = null;
		}

		return key;
	}

	/**
	 * Parses the list of streams
	 * 
	 */
	private void parseStreams() {

		NodeList nlist = document.getElementsByTagName("stream_list");
		if (nlist.getLength() > 0) {

			Node root = nlist.item(0);

			// Parse children
			NodeList children = root.getChildNodes();
			for (int size = children.getLength(), c = 0; c < size; c++) {
				Node first = children.item(c);

				if (first.getNodeName().equals("stream")) {
					EndpointMapping stream = parseStream(first);
					if (stream != null)
						streams.add(stream);
				}
			}

		}
	}

	/**
	 * Parses a single-stream config element
	 * 
	 * @param node the triplet (inport, outport, pid) we need
	 * 
	 * @return the requested stream, or null if the element is invalid
	 */
	private EndpointMapping parseStream(Node node) {

		EndpointMapping stream = null;
		try {
			// Created up front. An exception in any child discards the whole stream, including
			// mappings already put.
			stream = new EndpointMapping();

			// Parse children
			NodeList children = node.getChildNodes();
			for (int size = children.getLength(), c = 0; c < size; c++) {

				Node first = children.item(c);

				// A repeated input or output element overwrites the earlier one.
				if (first.getNodeName().equals("input")) {
					stream.setPrimary(parseInput(first));
				} else if (first.getNodeName().equals("output")) {
					stream.setBackup(parseOutput(first));
				} else if (first.getNodeName().equals("pid")) {
					NamedNodeMap attrs = first.getAttributes();
					Node item = attrs.getNamedItem("value");
					String pid = item.getNodeValue();
					// Hex digits are taken after the first lower-case x, so "0x1FF" gives 511.
					// With no x the whole value is read as hex: "100" gives 256, while "0X1FF"
					// fails and the stream is dropped.
					pid = pid.substring(pid.indexOf("x") + 1);
					// Values above 0x7FFF become negative shorts.
					short pidVal = (short) Integer.parseInt(pid, 16);
					item = attrs.getNamedItem("key");
					short key = (short) Integer.parseInt(item.getNodeValue());
					stream.putMapping(pidVal, key);
				}
			}

		} catch (Exception e) {
			stream = null;
		}

		return stream;
	}

	/**
	 * Parses an inpoint config element
	 * 
	 * @param node the element with the ip and port
	 * 
	 * @return the requested inpoint
	 */
	private static InetSocketAddress parseInput(Node node) throws Exception {

		NamedNodeMap attrs = node.getAttributes();
		Node item = attrs.getNamedItem("ip");
		// Host names are resolved here. An unknown host throws, and parseStream then drops the
		// stream.
		InetAddress address = InetAddress.getByName(item.getNodeValue());

		item = attrs.getNamedItem("port");
		int port = Integer.parseInt(item.getNodeValue());

		return new InetSocketAddress(address, port);
	}

	/**
	 * Parses an outpoint config element
	 * 
	 * @param node the element with the ip and port
	 * 
	 * @return the requested outpoint
	 */
	private static InetSocketAddress parseOutput(Node node) throws Exception {

		NamedNodeMap attrs = node.getAttributes();
		Node item = attrs.getNamedItem("ip");
		InetAddress address = InetAddress.getByName(item.getNodeValue());

		item = attrs.getNamedItem("port");
		int port = Integer.parseInt(item.getNodeValue());

		return new InetSocketAddress(address, port);
	}
}
