package com.cytaria.polarplusmanager.xml;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.LimitSet;
import com.cytaria.polarplusmanager.dao.MuxModulatorCofdmDevice;

import java.net.InetAddress;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the devices of a receiver site into a LimitSet: the COFDM mux-modulator and the DVB-S
 * receivers A, B and C, with the element names ConfigurationFileReader uses for their
 * configuration files. Each element carries the Name and IP of its device.
 */
public final class SettingsReader extends XmlDocumentReader {

	private LimitSet limitSet = new LimitSet();

	public SettingsReader(String fileName) {
		super(fileName);
	}

	public final LimitSet getLimitSet() {
		return limitSet;
	}

	/**
	 * The COFDM and DVB-S A devices are required; a missing one throws. B and C are optional and
	 * stay null without their element.
	 */
	@Override
	protected void parseDocument() throws Exception {

		MuxModulatorCofdmDevice cofdm = new MuxModulatorCofdmDevice();
		readDevice(document.getElementsByTagName("EtherTV-COFDM").item(0), cofdm);
		limitSet.setPrimaryLimit(cofdm);

		DvbsDevice dvbsA = new DvbsDevice();
		readDevice(document.getElementsByTagName("EtherTV-DVBS-A").item(0), dvbsA);
		limitSet.setUpperLimit(dvbsA);

		NodeList nodes;
		if ((nodes = document.getElementsByTagName("EtherTV-DVBS-B")).getLength() > 0) {
			DvbsDevice dvbsB = new DvbsDevice();
			readDevice(nodes.item(0), dvbsB);
			limitSet.setLowerLimit(dvbsB);
		}
		if ((nodes = document.getElementsByTagName("EtherTV-DVBS-C")).getLength() > 0) {
			DvbsDevice dvbsC = new DvbsDevice();
			readDevice(nodes.item(0), dvbsC);
			limitSet.setNominalLimit(dvbsC);
		}
	}

	private static void readDevice(Node node, AbstractDevice device) throws Exception {
		NamedNodeMap atts = node.getAttributes();
		device.setName(atts.getNamedItem("Name").getNodeValue());
		device.setAddress(InetAddress.getByName(atts.getNamedItem("IP").getNodeValue()));
	}
}
