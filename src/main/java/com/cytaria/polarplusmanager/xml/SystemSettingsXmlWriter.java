package com.cytaria.polarplusmanager.xml;

import zenraro.application.user.DvbtTuningParams;
import zenraro.application.user.SystemSettings;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Writes the contents of a SystemSettings object to an XML file.
 *
 */
public final class SystemSettingsXmlWriter extends XmlDocumentWriter {

	/**
	 * The system settings object used for XML data extraction.
	 */
	private SystemSettings settings;

	/**
	 * A simple constructor.
	 * @param fileName The name and path of the file to write the XML document
	 * to.
	 * @param settings The system settings object to base the XML generation on.
	 */
	public SystemSettingsXmlWriter(String fileName, SystemSettings settings) {
		super(fileName, "SystemSettings.dtd");
		this.settings = settings;
	}

	@Override
	protected void buildDocument() throws Exception {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		DOMImplementation domImpl = db.getDOMImplementation();

		// The system id matches the DTD name passed to the superclass, so the written file points
		// at the same SystemSettings.dtd.
		DocumentType type = domImpl.createDocumentType("SystemSettings", "", "SystemSettings.dtd");

		document = domImpl.createDocument("", "SystemSettings", type);

		Element root = document.getDocumentElement();

		// Children are appended in this order, which is their order in the written file.
		root.appendChild(this.createGeneralElement());
		root.appendChild(this.createStreamingElement(settings.getMulticastAddress()));
		root.appendChild(this.createLastManualSearchElement(settings.getLastManualSearch()));
		root.appendChild(this.createConfigPathElement(settings.getConfigurationDirectory()));
		root.appendChild(this.createFirmwarePathElement(settings.getFirmwareDirectory()));
		root.appendChild(this.createLicencePathElement(settings.getLicenseDirectory()));
		root.appendChild(this.createDatabasePathElement(settings.getDatabaseDirectory()));

	}

	/**
	 * Creates an XML element by using information held in the
	 * system settings object.
	 * @return Returns an element representing general settings.
	 */
	private Element createGeneralElement() {

		Element general = document.createElement("GeneralConfiguration");
		general.setAttribute("readTimeout", Integer.toString(settings.getReadTimeout()));
		general.setAttribute("daysLogConfig", Integer.toString(settings.getDaysLogConfig()));
		general.setAttribute("deviceOffTimeout", Integer.toString(settings.getDeviceOffTimeout()));

		general.appendChild(this.createLanguagesElement(settings.getLanguages(),
				settings.getSelectedLanguage()));
		general.appendChild(this.createProfilesElement(settings.getLevels(),
				settings.getSelectedLevel()));

		return general;

	}

	/**
	 * Generates an XMl element containing language data.
	 * @param languages The languages that are supported.
	 * @param defaultLang The default language to set.
	 * @return Returns an XML element representation of a language vector.
	 */
	private Element createLanguagesElement(Vector languages, String defaultLang) {

		Element langauges = document.createElement("Languages");
		// indexOf yields -1 when the selected language is not in the vector, including when it is
		// null, and -1 is written as is.
		langauges.setAttribute("selected", Integer.toString(
				languages.indexOf(defaultLang)));
		for (int cnt = 0;cnt < languages.size();cnt++) {
			Element lang = document.createElement("Language");
			// Every entry must be a String. Any other type stops the build with a
			// ClassCastException.
			lang.setAttribute("id", (String)languages.get(cnt));
			langauges.appendChild(lang);
		}

		return langauges;

	}

	/**
	 * Generates an XMl element containing profile data.
	 * @param levels The profile levels to be saved to XML.
	 * @param defaultLevel The default profile level.
	 * @return Returns an XML element representation of the provided level vector.
	 */
	private Element createProfilesElement(Vector levels, String defaultLevel) {

		Element profiles = document.createElement("Profiles");

		// The same rule applies as for languages: a selected level missing from the vector is
		// written as -1.
		profiles.setAttribute("selected", Integer.toString(
				levels.indexOf(defaultLevel)));
		for (int cnt = 0;cnt < levels.size();cnt++) {
			Element profile = document.createElement("Profile");
			profile.setAttribute("id", (String)levels.get(cnt));
			profiles.appendChild(profile);
		}

		return profiles;

	}

	/**
	 * Generates an XMl element containing a streaming configuration data.
	 * @param classDAddress The class d address to write to the XML element.
	 * @return Returns an XML element representation of the provided class D
	 * address.
	 */
	private Element createStreamingElement(String classDAddress) {

		Element streaming = document.createElement("StreamingConfiguration");
		streaming.setAttribute("classDMulticastAddress", classDAddress);

		return streaming;

	}

	/**
	 * Generates an XML element using the latest data stored in a DvbtTuningParams
	 * object.
	 * @param settings The tuning parameters to base generation on.
	 * @return Returns an XML element containing the elements of the provided
	 * tuning parameters.
	 */
	private Element createLastManualSearchElement(DvbtTuningParams settings) {

		// The parameter hides the settings field, so here settings means the tuning parameters.
		Element manualSearch = document.createElement("LastManualSearch");
		manualSearch.setAttribute("Frequency", Integer.toString(settings.getFrequency()));
		// Byte attributes are written signed, so a stored 0xFF appears as -1.
		manualSearch.setAttribute("Polarization", Byte.toString(settings.getPolarization()));
		manualSearch.setAttribute("Modulation", Byte.toString(settings.getModulation()));
		manualSearch.setAttribute("SymbolRate", Integer.toString(settings.getSymbolRate()));
		manualSearch.setAttribute("fecInner", Byte.toString(settings.getFecInner()));
		manualSearch.setAttribute("TransmissionMode", Integer.toString(settings.getTransmissionMode()));
		manualSearch.setAttribute("Zone", Integer.toString(settings.getZone()));
		manualSearch.setAttribute("Bandwidth", Integer.toString(settings.getBandwidth()));
		manualSearch.setAttribute("Subzone", Integer.toString(settings.getSubzone()));
		manualSearch.setAttribute("BroadcasterId", Integer.toString(settings.getBroadcasterId()));
		// Hierarchy alone is masked to its low 8 bits and written as 0 to 255, so a value of -1
		// becomes 255.
		manualSearch.setAttribute("Hierarchy", Short.toString((short)(settings.getHierarchy() & 0x000000FF)));

		return manualSearch;

	}

	/**
	 * Creates an element containing path information.
	 * @param path The path to base the element on. If null, the current folder, "."
	 * is used instead.
	 * @return Returns an XML element containing path data.
	 */
	private Element createConfigPathElement(String path) {

		Element directory = document.createElement("ConfigurationLastPath");
		// A null path is stored as the current folder, so the attribute is always present. The
		// other three path elements follow the same rule.
		if (path != null) {
			directory.setAttribute("value", path);
		}
		else {
			directory.setAttribute("value", ".");
		}

		return directory;

	}

	/**
	 * Creates an element containing path information.
	 * @param path The path to base the element on. If null, the current folder, "."
	 * is used instead.
	 * @return Returns an XML element containing path data.
	 */
	private Element createFirmwarePathElement(String path) {

		Element directory = document.createElement("FirmwareLastPath");
		if (path != null) {
			directory.setAttribute("value", path);
		}
		else {
			directory.setAttribute("value", ".");
		}

		return directory;

	}

	/**
	 * Creates an element containing path information.
	 * @param path The path to base the element on. If null, the current folder, "."
	 * is used instead.
	 * @return Returns an XML element containing path data.
	 */
	private Element createLicencePathElement(String path) {

		Element directory = document.createElement("LicenceLastPath");
		if (path != null) {
			directory.setAttribute("value", path);
		}
		else {
			directory.setAttribute("value", ".");
		}

		return directory;

	}

	/**
	 * Creates an element containing path information.
	 * @param path The path to base the element on. If null, the current folder, "."
	 * is used instead.
	 * @return Returns an XML element containing path data.
	 */
	private Element createDatabasePathElement(String path) {

		Element directory = document.createElement("DatabaseLastPath");
		if (path != null) {
			directory.setAttribute("value", path);
		}
		else {
			directory.setAttribute("value", ".");
		}

		return directory;

	}

}
