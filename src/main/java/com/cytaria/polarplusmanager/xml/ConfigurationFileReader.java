package com.cytaria.polarplusmanager.xml;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a PolarPlus configuration file of known structure and provides
 * file references to the configuration files of the PolarPlus device.
 *
 */
public final class ConfigurationFileReader extends XmlDocumentReader {

	/**
	 * The path and filename of the cofdm config file.
	 */
	private String cofdmConfigPath;
	/**
	 * The path and filename of the dvbsa config file.
	 */
	private String dvbsAConfigPath;
	/**
	 * The path and filename of the dvbsb config file.
	 */
	private String dvbsBConfigPath;
	/**
	 * The path and filename of the dvbsc config file.
	 */
	private String dvbsCConfigPath;

	/**
	 * A simple constructor.
	 * @param fileName The path and filename of the XML file to read.
	 */
	public ConfigurationFileReader(String fileName) {
		super(fileName);
	}

	/**
	 * Returns the cofdm configuration file path and name.
	 * @return Returns a String instance that represents the configuration
	 * file and path.
	 */
	public String getCofdmConfigPath() {
		return this.cofdmConfigPath;
	}

	/**
	 * Returns the dvbsa configuration file path and name.
	 * @return Returns a String instance that represents the configuration
	 * file and path.
	 */
	public String getDvbsAConfigPath() {
		return this.dvbsAConfigPath;
	}

	/**
	 * Returns the dvbsb configuration file path and name.
	 * @return Returns a String instance that represents the configuration
	 * file and path.
	 */
	public String getDvbsBConfigPath() {
		return this.dvbsBConfigPath;
	}

	/**
	 * Returns the dvbsc configuration file path and name.
	 * @return Returns a String instance that represents the configuration
	 * file and path.
	 */
	public String getDvbsCConfigPath() {
		return this.dvbsCConfigPath;
	}

	/**
	 * Reads the configuration file references from the parsed XML document,
	 * relative to the folder of the XML file.
	 */
	@Override
	protected void parseDocument() throws Exception {

		// References are resolved against the folder holding the XML file, which is how
		// ConfigurationFileExporter writes them.
		File file = new File(fileName);
		String parent = file.getParent();

		//check for COFDM configuration file
		NodeList nodes = document.getElementsByTagName("EtherTV-COFDM-Config");
		// The COFDM and DVB-S A elements are required. If either is missing, item(0) is null and
		// parsing throws.
		NamedNodeMap atts = nodes.item(0).getAttributes();
		Node node = atts.getNamedItem("File");
		this.cofdmConfigPath = resolveReference(parent, node.getNodeValue());
		//check for DVB-S A configuration file
		nodes = document.getElementsByTagName("EtherTV-DVBS-A-Config");
		atts = nodes.item(0).getAttributes();
		node = atts.getNamedItem("File");
		this.dvbsAConfigPath = resolveReference(parent, node.getNodeValue());
		//check for DVB-S B configuration file
		if ((nodes = document.getElementsByTagName("EtherTV-DVBS-B-Config")).getLength() > 0) {
			atts = nodes.item(0).getAttributes();
			node = atts.getNamedItem("File");
			this.dvbsBConfigPath = resolveReference(parent, node.getNodeValue());
		}
		//check for DVB-S C configuration file
		if ((nodes = document.getElementsByTagName("EtherTV-DVBS-C-Config")).getLength() > 0) {
			atts = nodes.item(0).getAttributes();
			node = atts.getNamedItem("File");
			this.dvbsCConfigPath = resolveReference(parent, node.getNodeValue());
		}

	}

	/**
	 * Joins a file reference to the folder of the XML file and makes sure
	 * the result lies inside that folder.
	 * @param parent The folder of the XML file.
	 * @param reference The file reference read from the XML document.
	 * @return Returns the joined path.
	 * @throws IOException If the reference points outside the folder.
	 */
	private static String resolveReference(String parent, String reference) throws IOException {
		String path = parent == null ? reference : parent + File.separator + reference;
		File base = new File(parent == null ? "." : parent).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		// Canonical forms remove dots and redundant separators before the check. The target must
		// lie strictly inside the folder: sub/a.cfg passes, while ../a.cfg and . fail.
		// Path.startsWith compares whole name elements, so a folder named base2 does not count as
		// inside base.
		if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
			throw new IOException("Invalid configuration file reference: " + reference);
		}
		// The joined, non-canonical path is returned, not the canonical one.
		return path;
	}

}
