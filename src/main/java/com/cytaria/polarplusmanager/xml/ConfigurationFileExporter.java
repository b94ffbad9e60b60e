package com.cytaria.polarplusmanager.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;

/**
 * Generates and writes and XML document containing references to the
 * configuration of a PolarPlus (or derivate) receiver.
 *
 */
public final class ConfigurationFileExporter extends StreamingConfigExporter {

	/**
	 * The value of this member is set in the constructor and used for file
	 * reference generation.
	 */
	private String cofdmFile;
	/**
	 * The value of this member is set in the constructor and used for file
	 * reference generation.
	 */
	private String dvbsAFile;
	/**
	 * The value of this member is set in the constructor and used for file
	 * reference generation.
	 */
	private String dvbsBFile;
	/**
	 * The value of this member is set in the constructor and used for file
	 * reference generation.
	 */
	private String dvbsCFile;

	/**
	 * Constructor initializing XML document data as well as destination
	 * filename.
	 * @param xmlFile The name and path of the xml file to store the data to.
	 * @param cofdmFile The cofdm configuration file to reference in the
	 * provided xml file.
	 * @param dvbsAFile The dvbs a configuration file to reference in the
	 * provided xml file.
	 * @param dvbsBFile The dvbs b configuration file to reference in the
	 * provided xml file, or null.
	 * @param dvbsCFile The dvbs c configuration file to reference in the
	 * provided xml file, or null.
	 */
	public ConfigurationFileExporter(String xmlFile, String cofdmFile, String dvbsAFile,
			String dvbsBFile, String dvbsCFile) {
		super(xmlFile);
		this.cofdmFile = cofdmFile;
		this.dvbsAFile = dvbsAFile;
		this.dvbsBFile = dvbsBFile;
		this.dvbsCFile = dvbsCFile;
	}

	/**
	 * Generates the XML document subelements that represent the configuration
	 * files of the streaming receiver.
	 */
	@Override
	protected void buildDocument() throws Exception {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		DOMImplementation impl = db.getDOMImplementation();
		// Root and child tag names must match what ConfigurationFileReader looks up.
		document = impl.createDocument("", "PegasoConfiguration", null);
		Element rootElement = document.getDocumentElement();
		File xmlFile = null;
		String name = null;
		//create COFDM configuration sub element
		Element cofdm = document.createElement("EtherTV-COFDM-Config");
		xmlFile = new File(fileName);
		// The XML file name up to its last dot names the subfolder, so site.xml gives site. A name
		// with no dot makes substring throw.
		name = xmlFile.getName().substring(0, xmlFile.getName().lastIndexOf("."));
		File file = new File(cofdmFile);
		// Only the last component of the source path is kept, so the reference is relative, such
		// as site/cofdm.cfg. The reader accepts such a reference as lying inside the XML folder.
		cofdm.setAttribute("File", name + File.separator + file.getName());
		rootElement.appendChild(cofdm);
		//create DVBS A configuration sub element
		Element dvbsA = document.createElement("EtherTV-DVBS-A-Config");
		xmlFile = new File(fileName);
		name = xmlFile.getName().substring(0, xmlFile.getName().lastIndexOf("."));
		file = new File(dvbsAFile);
		dvbsA.setAttribute("File", name + File.separator + file.getName());
		rootElement.appendChild(dvbsA);
		//create DVBS B configuration sub element
		if (dvbsBFile != null) {
			Element dvbsB = document.createElement("EtherTV-DVBS-B-Config");
			file = new File(dvbsBFile);
			dvbsB.setAttribute("File", name + File.separator + file.getName());
			rootElement.appendChild(dvbsB);
		}
		//create DVBS C configuration sub element
		if (dvbsCFile != null) {
			Element dvbsC = document.createElement("EtherTV-DVBS-C-Config");
			file = new File(dvbsCFile);
			dvbsC.setAttribute("File", name + File.separator + file.getName());
			rootElement.appendChild(dvbsC);
		}

	}

}
