package com.cytaria.polarplusmanager.xml;

import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.dao.TransmissionSettings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generates a MultiplexBridgeConfig object configured with terrestrial
 * settings from an XML file of known structure.
 *
 */
public final class TerrestrialXmlReader extends StreamingConfigReader {

	/**
	 * Creates the terrestrial configuration object used during parsing.
	 * @param fileName The name and path of the file to parse.
	 */
	public TerrestrialXmlReader(String fileName) {
		super(fileName);
		// This must be a MultiplexBridgeConfig, because readModulationData casts configuration to
		// it.
		this.configuration = new MultiplexBridgeConfig();
	}

	@Override
	protected void parseDocument() throws Exception {

		// Common streaming settings are read first, and modulation data is only added on top.
		super.parseDocument();
		this.readModulationData();

    }

	/**
	 * Parses the DVB-T specific configuration file attributes.
	 */
    private void readModulationData() {

    	NodeList modData;

    	// Only the first ModulationData element is read. Without one, the output config is left as
    	// it was.
    	if ((modData = document.getElementsByTagName("ModulationData")).getLength() > 0) {

    		Node modulationData = modData.item(0);
    		NamedNodeMap modAtts = modulationData.getAttributes();

    		TransmissionSettings settings = new TransmissionSettings();

    		// Every attribute is required, and a missing one throws a NullPointerException out of
    		// parseDocument. Long parsing accepts up to 4294967295, and the int cast keeps the low
    		// 32 bits, so that value becomes -1.
    		settings.setSymbolRate((int)Long.parseLong(modAtts.getNamedItem("Frequency").getNodeValue()));
    		settings.setCodeRate((byte)Integer.parseInt(modAtts.getNamedItem("FftMode").getNodeValue()));
    		settings.setBandwidth((int)Long.parseLong(modAtts.getNamedItem("Power").getNodeValue()));
    		settings.setGuardInterval((byte)Integer.parseInt(modAtts.getNamedItem("SpectralInversion").getNodeValue()));
    		settings.setConstellation((byte)Integer.parseInt(modAtts.getNamedItem("Bandwidth").getNodeValue()));
    		settings.setHierarchy((byte)Integer.parseInt(modAtts.getNamedItem("GuardInterval").getNodeValue()));
    		settings.setFecOuter((byte)Integer.parseInt(modAtts.getNamedItem("Constellation").getNodeValue()));
    		settings.setFecInner((byte)Integer.parseInt(modAtts.getNamedItem("Fec").getNodeValue()));

    		((MultiplexBridgeConfig)configuration).setOutputConfig(settings);

    	}

    }

}
