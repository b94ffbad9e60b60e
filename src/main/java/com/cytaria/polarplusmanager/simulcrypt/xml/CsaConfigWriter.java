package com.cytaria.polarplusmanager.simulcrypt.xml;

import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.EndpointMapping;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;

import java.net.InetSocketAddress;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Writer for the CSA configuration file
 * 
 */
public final class CsaConfigWriter extends AbstractXmlWriter {

	// General properties
	private int basePort = 0;
	/**
	 * buildDocument consumes the enumerations, so a second build writes empty key and stream
	 * lists.
	 */
	private int bufferSize = 0;
	private Enumeration keys = null;
	private Enumeration streams = null;
	private LogConfig logConfig = null;

	/**
	 * Creates a new configuration file writer
	 * 
	 * @param basePort the udp base port
	 * @param bufferSize the buffer size
	 * @param keys the keys
	 * @param compos the stream list
	 * @param log the current logging configuration
	 * 
	 */
	public CsaConfigWriter(int basePort, int bufferSize, Enumeration keys, Enumeration compos,
			LogConfig log) {

		// This is the same DTD name that CsaConfigParser uses. The version 3.0 is written as "3".
		super("csa_config.dtd", 3.0);
		encoding = "UTF-8";

		this.basePort = basePort;
		this.bufferSize = bufferSize;
		this.keys = keys;
		this.streams = compos;
		logConfig = log;
	}

	/**
	 * Builds the xml file
	 * 
	 * @exception javax.xml.parsers.ParserConfigurationException if the initialization of
	 *            the builder fails
	 */
	@Override
	protected final void buildDocument() throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		DOMImplementation impl = docBuilder.getDOMImplementation();

		// Create the XML doc
		DocumentType config = impl.createDocumentType("cytaria_csa_config", "", "csa_config.dtd");
		// The doctype above names csa_config.dtd for the root cytaria_csa_config, which is the
		// element parseBasePort looks for.
		document = impl.createDocument("", "cytaria_csa_config", config);

		Element root = document.getDocumentElement();
		// The cast drops any fraction: 3.0 gives "3".
		root.setAttribute("version", Integer.toString((int) version));
		root.setAttribute("basePort", Integer.toString(basePort));

		// Add children
		root.appendChild(createKeyList());
		root.appendChild(createStreamList());
		root.appendChild(createLogElement(logConfig));
	}

	/**
	 * Creates the xml key list element
	 * 
	 * @return the correctly built element
	 */
	private Element createKeyList() {

		Element keyList = document.createElement("key_list");
		// Consumes the enumeration. Its elements must be CaDescriptor, or the cast throws
		// ClassCastException.
		while (keys.hasMoreElements()) {
			CaDescriptor key = (CaDescriptor) keys.nextElement();
			keyList.appendChild(createKey(key));
		}

		return keyList;
	}

	/**
	 * Creates the xml configuration element for a single key (Id, Port, Rate)
	 * 
	 * @param key the key
	 * 
	 * @return the correctly built element
	 */
	private Element createKey(CaDescriptor key) {

		Element keyElement = document.createElement("key");
		// Each mask writes the low 16 bits as an unsigned number: -1 is written as 65535, which
		// the parser casts back to -1.
		keyElement.setAttribute("id", Integer.toString(key.getServiceId() & 0xffff));
		// The parser does not read ip on key elements.
		keyElement.setAttribute("ip", "127.0.0.1");
		keyElement.setAttribute("port", Integer.toString(key.getKeyIndex() & 0xffff));
		keyElement.setAttribute("rate", Integer.toString(key.getVersion() & 0xffff));

		return keyElement;
	}

	/**
	 * Creates the xml stream list element
	 * 
	 * @return the correctly built element
	 */
	private Element createStreamList() {

		Element streamList = document.createElement("stream_list");
		// The parser does not read multithread or buffer_size.
		streamList.setAttribute("multithread", "true");
		streamList.setAttribute("buffer_size", Long.toString(bufferSize));

		while (streams.hasMoreElements()) {
			EndpointMapping stream = (EndpointMapping) streams.nextElement();
			streamList.appendChild(createStream(stream));
		}

		return streamList;
	}

	/**
	 * Creates the xml configuration element for a single stream, starting with the in/out
	 * points
	 * 
	 * @param stream the stream mapping
	 * 
	 * @return the correctly built element
	 */
	private Element createStream(EndpointMapping stream) {

		Element streamElement = document.createElement("stream");
		// Both endpoints must be set, or createInput or createOutput throws. Primary is written as
		// input and backup as output, matching what the parser sets.
		streamElement.appendChild(createInput(stream.getPrimary()));
		streamElement.appendChild(createOutput(stream.getBackup()));

		// add the mappings
		Enumeration keys = stream.getKeys();
		while (keys.hasMoreElements()) {
			// The mapping keys must be Short objects.
			short pid = ((Short) keys.nextElement()).shortValue();
			short key = stream.getMappedId(pid);

			streamElement.appendChild(createPid(pid, key));
		}

		return streamElement;
	}

	/**
	 * Creates a single inport definition
	 * 
	 * @param input the socket address of the input
	 * 
	 * @return the requested xml element
	 */
	private Element createInput(InetSocketAddress input) {

		Element inputElement = document.createElement("input");
		inputElement.setAttribute("ip", input.getAddress().getHostAddress());
		inputElement.setAttribute("port", Integer.toString(input.getPort() & 0xffff));

		return inputElement;
	}

	/**
	 * Creates a single outport definition
	 * 
	 * @param output the socket address of the output
	 * 
	 * @return the requested xml element
	 */
	private Element createOutput(InetSocketAddress output) {

		Element outputElement = document.createElement("output");
		outputElement.setAttribute("ip", output.getAddress().getHostAddress());
		outputElement.setAttribute("port", Integer.toString(output.getPort() & 0xffff));

		return outputElement;
	}

	/**
	 * Creates a single pid:key mapping definition
	 * 
	 * @param pid the incoming pid
	 * @param key the mapped id
	 * 
	 * @return the requested xml element
	 */
	private Element createPid(short pid, short key) {

		Element pidElement = document.createElement("pid");
		// Lower-case hex with a 0x prefix, which the parser strips at the x. For example, pid -1
		// is written as "0xffff" and read back as -1.
		pidElement.setAttribute("value", "0x" + Integer.toHexString(pid & 0xffff));
		// Decimal, as the parser reads it.
		pidElement.setAttribute("key", Integer.toString(key & 0xffff));

		return pidElement;
	}
}
