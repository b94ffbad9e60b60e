package com.cytaria.polarplusmanager.simulcrypt.xml;

import com.cytaria.polarplusmanager.simulcrypt.DhParams;
import com.cytaria.polarplusmanager.simulcrypt.LogConfig;
import com.cytaria.polarplusmanager.xml.XmlDocumentReader;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

import zenraro.NetException;

/**
 * Abstract base class of the xml configuration parsers: reads console and log parameters
 * 
 */
public abstract class XmlConfigParser extends XmlDocumentReader {

	// The input data
	private ByteArrayInputStream inputStream = null;

	/**
	 * Constructs the xml configuration parser
	 * 
	 * @param dtd the name of the DTD
	 * @param data the configuration file data
	 */
	public XmlConfigParser(String dtd, byte[] data) {

		super("", dtd);
		// Passing null data throws NullPointerException here. parse() reads this stream to its
		// end, so a second parse() call finds it already consumed.
		inputStream = new ByteArrayInputStream(data);
	}

	/**
	 * Reads the console parameters
	 * 
	 * @return the console parameters
	 */
	protected final DhParams readConsoleConfig() {

		// Stays null when the document has no console element. Only the first console element is
		// read.
		DhParams ret = null;

		NodeList nlist = document.getElementsByTagName("console");
		if (nlist.getLength() > 0) {
			Node console = nlist.item(0);
			ret = new DhParams();
			NamedNodeMap match = console.getAttributes();
			Node item = match.getNamedItem("port");
			// A missing attribute gives a NullPointerException and a non-decimal value a
			// NumberFormatException; when called from parseRoot, both surface from parse() as
			// NetException. "port" is stored with setPrime and "maxClients" with setGenerator.
			int prime = Integer.parseInt(item.getNodeValue());
			ret.setPrime(prime);
			item = match.getNamedItem("maxClients");
			int generator = Integer.parseInt(item.getNodeValue());
			ret.setGenerator(generator);
		}

		return ret;
	}

	/**
	 * Reads the log parameters from the configuration
	 * 
	 * @return the logging parameters
	 */
	protected final LogConfig readLogConfig() {

		// Stays null when there is no log element. Only the first one is read.
		LogConfig logConfig = null;

		NodeList nlist = document.getElementsByTagName("log");
		// Logging section found
		if (nlist.getLength() > 0) {

			Node log = nlist.item(0);
			logConfig = new LogConfig();
			// Done before the loop, so the category levels set below are not cleared.
			logConfig.clearLevelNames();

			// Text nodes such as whitespace match none of the names and are skipped. A repeated
			// root or file element overwrites the earlier values.
			NodeList children = log.getChildNodes();
			// Parse children of the log section: root, file, category
			for (int c = 0; c < children.getLength(); c++) {

				Node item = children.item(c);

				if (item.getNodeName().equals("root")) {
					NamedNodeMap match = item.getAttributes();
					Node i = match.getNamedItem("level");
					logConfig.setLevel(i.getNodeValue());
				} else if (item.getNodeName().equals("file")) {
					NamedNodeMap match = item.getAttributes();
					Node i = match.getNamedItem("name");
					logConfig.setName(i.getNodeValue());
					i = match.getNamedItem("maxSize");
					logConfig.setMaxFileSize(Integer.parseInt(i.getNodeValue()));
					i = match.getNamedItem("format");
					logConfig.setPattern(i.getNodeValue());
				}
				// Debug output level
				else if (item.getNodeName().equals("category")) {
					NamedNodeMap match = item.getAttributes();
					Node i = match.getNamedItem("name");
					String category = i.getNodeValue();
					i = match.getNamedItem("level");
					String level = i.getNodeValue();
					int name = LogConfig.parseComponent(category);
					logConfig.setLevelName(name, level);
				}
			}
		}

		return logConfig;
	}

	/**
	 * Reads the subclass's own sections from document.
	 */
	protected abstract void parseRoot() throws Exception;

	@Override
	protected final void parseDocument() throws Exception {
		parseRoot();
	}

	@Override
	public final void parse() throws NetException {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external general entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Activate the DTD validation
			if (dtdName != null)
				factory.setValidating(true);

			// The error handler is this reader, so validation problems are reported to it.
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			docBuilder.setErrorHandler(this);
			// document must be set before parseRoot, because the subclasses read from it.
			document = docBuilder.parse(inputStream);

			parseRoot();
		} catch (SAXParseException err) {
			// Only the message is kept for parse errors. Other exceptions, including those thrown
			// by parseRoot, are wrapped with their cause.
			throw new NetException("** Parsing Error: " + err.toString());
		} catch (Exception t) {
			throw new NetException("Generic error: " + t.toString(), t);
		}
	}
}
