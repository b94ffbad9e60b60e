/*
 * Writes a document rooted at StreamingConfiguration containing one BridgeConfiguration element
 * with a nested Redundancy element, all filled from a single BridgeConfig. Signed getter values
 * are masked so they print as unsigned decimals. createBridgeElement can be overridden by
 * subclasses, while createRedundancyElement is final.
 */
package com.cytaria.polarplusmanager.xml;

import com.cytaria.polarplusmanager.bridge.BridgeConfig;

import java.net.InetAddress;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class StreamingConfigWriter extends XmlDocumentWriter {
	
	private BridgeConfig bridge;

	public StreamingConfigWriter(String path, BridgeConfig bridge) {
		super(path);
		this.bridge = bridge;
	}

	@Override
	protected final void buildDocument() throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The document has an empty namespace and no doctype, and the root gets exactly one child.
		document = builder.getDOMImplementation().createDocument("", "StreamingConfiguration", null);
		Element rootElement = document.getDocumentElement();
		rootElement.appendChild(createBridgeElement());
				
	} 

	protected Element createBridgeElement() {
		
		Element bridgeElement = document.createElement("BridgeConfiguration");
		// Masking turns signed values into unsigned text: a byte of -1 prints as 255, and a port
		// of -1 prints as 65535.
		bridgeElement.setAttribute("Mode", Integer.toString(bridge.getMode() & 0xFF));
		bridgeElement.setAttribute("IpAddress", bridge.getAddressText());
		bridgeElement.setAttribute("InitialPort", Integer.toString(bridge.getPort() & 0xFFFF));
		bridgeElement.setAttribute("NumInputs", Integer.toString(bridge.getBandwidth() & 0xFFFF));
		// Widening to long before masking keeps all 32 bits, so -1 prints as 4294967295 instead of
		// a negative number.
		bridgeElement.setAttribute("BitRate", Long.toString(((long)bridge.getProgramNumber())& 0xFFFFFFFFL));
		bridgeElement.appendChild(createRedundancyElement());
		return bridgeElement;
		
	}
	
	protected final Element createRedundancyElement() {
		
		Element redundancyElement = document.createElement("Redundancy");		
		redundancyElement.setAttribute("Mode", Integer.toString(bridge.getSlot() & 0xFF));
		redundancyElement.setAttribute("Delay", Integer.toString(bridge.getDelay()));
		redundancyElement.setAttribute("PatTimeout", Long.toString(((long)bridge.getBuffer())& 0xFFFFFFFFL));

		InetAddress address = bridge.getSourceAddress();
		// A missing source address is written as the literal text "NULL", so the attribute is
		// always present.
		if (address == null)
			redundancyElement.setAttribute("ReserveAddress", "NULL");
		else
			redundancyElement.setAttribute("ReserveAddress", address.getHostAddress());
		
		redundancyElement.setAttribute("ReservePort", Integer.toString(bridge.getSourcePort()));

		redundancyElement.setAttribute("ActiveInput", Integer.toString(bridge.getFlags() & 0xFF));
		return redundancyElement;
		
	}
	
}
