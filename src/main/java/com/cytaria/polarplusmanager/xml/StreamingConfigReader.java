package com.cytaria.polarplusmanager.xml;

import com.cytaria.polarplusmanager.bridge.BridgeConfig;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads back what StreamingConfigWriter writes: the BridgeConfiguration element and its
 * Redundancy child, into configuration, which getResult returns.
 */
public class StreamingConfigReader extends XmlDocumentReader {

	protected BridgeConfig configuration = new BridgeConfig();

	public StreamingConfigReader(String fileName) {
		super(fileName);
	}

	public final BridgeConfig getResult() {
		return configuration;
	}

	/**
	 * Only the first BridgeConfiguration element is read and it is required. Every attribute the
	 * writer puts is required too; a missing one throws a NullPointerException.
	 */
	@Override
	protected void parseDocument() throws Exception {

		Node bridge = document.getElementsByTagName("BridgeConfiguration").item(0);
		NamedNodeMap atts = bridge.getAttributes();
		configuration.setMode((byte)Integer.parseInt(atts.getNamedItem("Mode").getNodeValue()));
		configuration.setAddressByName(atts.getNamedItem("IpAddress").getNodeValue());
		configuration.setPort(Integer.parseInt(atts.getNamedItem("InitialPort").getNodeValue()));
		configuration.setBandwidth(Integer.parseInt(atts.getNamedItem("NumInputs").getNodeValue()));
		configuration.setProgramNumber((int)Long.parseLong(atts.getNamedItem("BitRate").getNodeValue()));

		NodeList children = bridge.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeName().equals("Redundancy")) {
				readRedundancy(node);
			}
		}
	}

	/**
	 * The slot goes first, since setSlot resets the slot fields set after it.
	 */
	private void readRedundancy(Node redundancy) {

		NamedNodeMap atts = redundancy.getAttributes();
		configuration.setSlot((byte)Integer.parseInt(atts.getNamedItem("Mode").getNodeValue()));
		configuration.setDelay(Integer.parseInt(atts.getNamedItem("Delay").getNodeValue()));
		configuration.setBuffer((int)Long.parseLong(atts.getNamedItem("PatTimeout").getNodeValue()));
		String address = atts.getNamedItem("ReserveAddress").getNodeValue();
		// The writer puts the text NULL when there is no reserve address.
		if (address.equals("NULL"))
			configuration.setSourceAddress(null);
		else
			configuration.setSourceAddressByName(address);
		configuration.setSourcePort(Integer.parseInt(atts.getNamedItem("ReservePort").getNodeValue()));
		configuration.setFlags((byte)Integer.parseInt(atts.getNamedItem("ActiveInput").getNodeValue()));
	}
}
