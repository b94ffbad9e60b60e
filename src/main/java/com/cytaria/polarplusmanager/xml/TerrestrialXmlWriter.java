package com.cytaria.polarplusmanager.xml;

import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.dao.TransmissionSettings;

import org.w3c.dom.Element;

/**
 * Writes a terrestrial bridge configuration, including its modulation data,
 * to an XML document.
 *
 */
public final class TerrestrialXmlWriter extends StreamingConfigWriter {

	/**
	 * A reference to the configuration object used for extracting XML data.
	 */
	private MultiplexBridgeConfig modulationSource;

	/**
	 * A simple constructor.
	 * @param fileName The name and path of the file the XML document is written
	 * to.
	 * @param terrestrial The terrestrial driver configuration to base XML data on.
	 */
	public TerrestrialXmlWriter(String fileName, MultiplexBridgeConfig terrestrial) {
		super(fileName, terrestrial);
		this.modulationSource = terrestrial;
	}

	@Override
	protected Element createBridgeElement() {

		Element bridge = super.createBridgeElement();
		bridge.appendChild(this.createModulationDataElement());

		return bridge;

	}

	/**
	 * Extracts the terrestrial modulation settings of the configuration body
	 * into an XML document tree.
	 * @return Returns and XML element representation of the terrestrial
	 * modulation settings of the cofiguration.
	 */
	private Element createModulationDataElement() {

		Element modulationData = document.createElement("ModulationData");

		// The output config must be set. A null here fails at the first attribute.
		TransmissionSettings settings = modulationSource.getOutputConfig();

		// Attribute names pair with TerrestrialXmlReader rather than with the getters: Frequency
		// holds the symbol rate, FftMode the code rate, Power the bandwidth, and so on down to
		// Fec. Renaming on one side breaks reading.
		modulationData.setAttribute("Frequency", Long.toString(	settings.getSymbolRate() & 0x00000000FFFFFFFFL));
		// Byte fields are masked to 0 to 255, so a code rate of -1 is written as 255. The reader's
		// byte cast turns it back into -1.
		modulationData.setAttribute("FftMode", Integer.toString(settings.getCodeRate() & 0x000000FF));
		modulationData.setAttribute("Power", Long.toString(settings.getBandwidth() & 0x00000000FFFFFFFFL));
		modulationData.setAttribute("SpectralInversion", Integer.toString(settings.getGuardInterval() & 0x000000FF));
		modulationData.setAttribute("Bandwidth", Integer.toString(settings.getConstellation() & 0x000000FF));
		modulationData.setAttribute("GuardInterval", Integer.toString(settings.getHierarchy() & 0x000000FF));
		modulationData.setAttribute("Constellation", Integer.toString(settings.getFecOuter() & 0x000000FF));
		modulationData.setAttribute("Fec", Integer.toString(settings.getFecInner() & 0x000000FF));

		return modulationData;

	}

}
