package com.cytaria.polarplusmanager.simulcrypt.xml;

import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.DhParams;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;

import java.net.InetAddress;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for the EMM server configuration file
 * 
 */
public final class EmmServerConfigParser extends XmlConfigParser {


	// TCP/UDP ports and base port
	private int tcpPort, udpPort, basePort;

	// Console parameters
	private DhParams consoleConfig = null;

	// List of incoming EMMGs (Configuration)
	private Vector emmgs;

	// Log configuration
	private LogConfig logConfig = null;

	/**
	 * Constructs an EMMG configuration parser
	 * 
	 * @param cfg the binary data to parse
	 */
	public EmmServerConfigParser(byte[] cfg) {

		// This DTD is used to validate the file when it is parsed.
		super("emm_server_config.dtd", cfg);
		emmgs = new Vector(0);
	}

	/**
	 * Gets the TCP port
	 * 
	 * @return the TCP port
	 */
	public final int getTcpPort() {
		return tcpPort;
	}

	/**
	 * Gets the UDP port
	 * 
	 * @return the UDP port
	 */
	public final int getUdpPort() {
		return udpPort;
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
	 * Gets the console configuration
	 * 
	 * @return the console parameters
	 */
	public final DhParams getConsoleConfig() {
		return consoleConfig;
	}

	/**
	 * Gets the list of EMMGs
	 * 
	 * @return the list of EMMGs
	 */
	public final Vector getEmmgs() {
		return emmgs;
	}

	/**
	 * Gets the log parameters
	 * 
	 * @return the log parameters
	 */
	public final LogConfig getLogConfig() {
		return logConfig;
	}

	/**
	 * The overridden method for configuration parsing
	 * 
	 * @throws Exception if the parsing fails
	 */
	@Override
	protected final void parseRoot() throws Exception {

		// A failure in any step aborts the parse through parse(). consoleConfig is null when the
		// file has no console element.
		parseServerAttributes();

		consoleConfig = readConsoleConfig();

		parseEmmgList();

		logConfig = readLogConfig();
	}

	/**
	 * Parses the file root element
	 * 
	 */
	private void parseServerAttributes() {

		NodeList nlist = document.getElementsByTagName("cytaria_emm_server_config");

		// The root must be cytaria_emm_server_config with tcpPort, udpPort and basePort; a missing
		// one throws NullPointerException.
		Node config = nlist.item(0);
		NamedNodeMap attrs = config.getAttributes();
		Node item = attrs.getNamedItem("tcpPort");
		tcpPort = Integer.parseInt(item.getNodeValue());
		item = attrs.getNamedItem("udpPort");
		udpPort = Integer.parseInt(item.getNodeValue());
		item = attrs.getNamedItem("basePort");
		basePort = Integer.parseInt(item.getNodeValue());
	}

	/**
	 * Parses the data for the remote EMMGs
	 * 
	 * @throws Exception if the parsing fails
	 */
	private void parseEmmgList() throws Exception {

		NodeList nlist = document.getElementsByTagName("emmg_list");
		if (nlist.getLength() > 0) {

			Node root = nlist.item(0);

			// Parse children
			NodeList children = root.getChildNodes();
			for (int size = children.getLength(), c = 0; c < size; c++) {
				Node first = children.item(c);

				if (first.getNodeName().equals("emmg")) {
					parseEmmg(first);
				}
			}
		}
	}

	/**
	 * Parses a single emmg config element
	 * 
	 * @param node the emmg element with its params and output
	 * 
	 * @throws Exception if the parsing fails
	 */
	private void parseEmmg(Node node) throws Exception {

		// Unlike the CSA streams, errors here are not caught: one bad emmg element fails the whole
		// parse. The entry is added even when params or output is absent.
		ConnectionConfig emm = new ConnectionConfig();

		// Parse children: params and output
		NodeList children = node.getChildNodes();
		for (int size = children.getLength(), c = 0; c < size; c++) {
			Node first = children.item(c);

			if (first.getNodeName().equals("params")) {
				NamedNodeMap attrs = first.getAttributes();

				Node item = attrs.getNamedItem("clientId");
				// The first two characters are dropped unchecked, as for a "0x" prefix, and the
				// rest is read as hex. Parsing as long lets values up to FFFFFFFF through:
				// "0xFFFFFFFF" gives 4294967295, stored as -1 by the int cast.
				String clientId = item.getNodeValue().substring(2);
				long cl = Long.parseLong(clientId, 16);
				emm.setId((int) cl);

				item = attrs.getNamedItem("dataId");
				// Read as decimal and cast to short, so 65535 is stored as -1.
				final short dataId = (short) Integer.parseInt(item.getNodeValue());
				emm.setServiceId(dataId);
			} else if (first.getNodeName().equals("output")) {
				NamedNodeMap attrs = first.getAttributes();

				// rate goes to setVideoPid and pid to setAudioPid.
				Node item = attrs.getNamedItem("rate");
				final short version = (short) Integer.parseInt(item.getNodeValue());
				emm.setVideoPid(version);

				item = attrs.getNamedItem("ip");
				final InetAddress address = InetAddress.getByName(item.getNodeValue());
				emm.setAddress(address);

				item = attrs.getNamedItem("port");
				final int port = Integer.parseInt(item.getNodeValue());
				emm.setPort(port);

				item = attrs.getNamedItem("pid");
				// As with clientId, the first two characters are dropped and the rest is read as
				// hex: "0x1FF" gives 511.
				String pd = item.getNodeValue().substring(2);
				final short pid = (short) Integer.parseInt(pd, 16);
				emm.setAudioPid(pid);
			}
		}

		// One entry per emmg element, in document order.
		emmgs.add(emm);
	}
}
