/*
 * Writes the HA configuration as an XML document whose root is HaConfiguration and whose doctype
 * names the given DTD. The three enumerations given to the constructor are read to their end while
 * the tree is built, so a second saveConfig on the same writer finds them empty and writes only
 * the root. Children come in order: Group elements, then Encoder elements, then one element per
 * cluster. A FailoverFeed becomes Cluster1_1, an EncoderCluster becomes EncoderCluster, and other
 * handlers are skipped. saveConfig serialises the tree with indentation in ISO-8859-1 and writes
 * it to a file.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.dao.AbstractConnection;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Schreibt die HA Konfiguration als XML-Datei.
 */
public final class ConfigWriter {

	/**
	 * An Enumeration cannot be rewound; buildDocument consumes these three.
	 */
	private Enumeration groups;
	private Enumeration encoders;
	private Enumeration clusters;

	/**
	 * Stores the enumerations as given; nothing is read until saveConfig.
	 */
	public ConfigWriter(Enumeration groups, Enumeration encoders, Enumeration clusters) {
		this.groups = groups;
		this.encoders = encoders;
		this.clusters = clusters;
	}

	private Document buildDocument(String dtd) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		DOMImplementation di = db.getDOMImplementation();
		// The doctype gets an empty public id and dtd as its system id; no namespace is used.
		DocumentType dt = di.createDocumentType("HaConfiguration", "", dtd);
		Document d = di.createDocument("", "HaConfiguration", dt);
		Element root = d.getDocumentElement();

		while (groups.hasMoreElements())
			root.appendChild(groupElement(d, (Feed) groups.nextElement()));
		while (encoders.hasMoreElements())
			root.appendChild(encoderElement(d, (EncoderEntry) encoders.nextElement()));
		while (clusters.hasMoreElements()) {
			AbstractHandler cluster = (AbstractHandler) clusters.nextElement();
			if (cluster instanceof FailoverFeed)
				root.appendChild(clusterElement(d, (FailoverFeed) cluster));
			else if (cluster instanceof EncoderCluster)
				root.appendChild(encoderClusterElement(d, (EncoderCluster) cluster));
		}

		return d;
	}

	/**
	 * The group id is the feed's type byte in decimal; each session key becomes one Node, paired
	 * with the IoMapping that getSession returns for it.
	 */
	private Element groupElement(Document doc, Feed group) throws Exception {
		Element element = doc.createElement("Group");
		element.setAttribute("id", Byte.toString(group.getType()));

		for (Enumeration e = group.sessionKeys(); e.hasMoreElements();) {
			Source device = (Source) e.nextElement();
			IoMapping session = group.getSession(device);
			element.appendChild(nodeElement(doc, device, session));
		}

		return element;
	}

	/**
	 * A Node holds the source's Device element, then one Input per input number and one Output per
	 * output number, in the order the vectors hold them; Short 3 is written as "3".
	 */
	private Element nodeElement(Document doc, Source source, IoMapping session) throws Exception {
		Element element = doc.createElement("Node");
		element.setAttribute("id", Short.toString(session.getId()));

		element.appendChild(deviceElement(doc, source));

		for (Enumeration e = session.getInputs().elements(); e.hasMoreElements();) {
			Short input = (Short) e.nextElement();
			Element inputE = doc.createElement("Input");
			inputE.appendChild(doc.createTextNode(input.toString()));
			element.appendChild(inputE);
		}

		for (Enumeration e = session.getOutputs().elements(); e.hasMoreElements();) {
			Short output = (Short) e.nextElement();
			Element outputE = doc.createElement("Output");
			outputE.appendChild(doc.createTextNode(output.toString()));
			element.appendChild(outputE);
		}

		return element;
	}

	/**
	 * IP is the dotted host address text and Type is the type byte in decimal.
	 */
	private static Element deviceElement(Document doc, Source device) throws Exception {
		Element element = doc.createElement("Device");

		Element ip = doc.createElement("IP");
		ip.appendChild(doc.createTextNode(device.getAddress().getHostAddress()));
		element.appendChild(ip);

		Element type = doc.createElement("Type");
		type.appendChild(doc.createTextNode(Byte.toString(device.getType())));
		element.appendChild(type);

		return element;
	}

	private static Element encoderElement(Document doc, EncoderEntry transparencyGroup) throws Exception {
		Element element = doc.createElement("Encoder");
		element.setAttribute("id", Byte.toString(transparencyGroup.getEncoderId()));

		Element name = doc.createElement("Name");
		name.appendChild(doc.createTextNode(transparencyGroup.getName()));
		element.appendChild(name);

		Element ip = doc.createElement("IP");
		ip.appendChild(doc.createTextNode(transparencyGroup.getAddress().getHostAddress()));
		element.appendChild(ip);

		Element inputName = doc.createElement("InputName");
		inputName.appendChild(doc.createTextNode(transparencyGroup.getInputName()));
		element.appendChild(inputName);

		// Only the first stream group and its first socket address are written, as OutputIP and
		// OutputPort.
		Group streams = (Group)transparencyGroup.getStreams().nextElement();
		InetSocketAddress inetaddress = (InetSocketAddress)streams.getAddresses().firstElement();

		Element outputIP = doc.createElement("OutputIP");
		outputIP.appendChild(doc.createTextNode(inetaddress.getAddress().getHostAddress()));
		element.appendChild(outputIP);

		Element outputPort = doc.createElement("OutputPort");
		outputPort.appendChild(doc.createTextNode(Integer.toString(inetaddress.getPort())));
		element.appendChild(outputPort);

		return element;
	}

	private static Element clusterElement(Document doc, FailoverFeed cluster) throws Exception {
		Element element = doc.createElement("Cluster1_1");
		// defaultHA is the id in lower-case hex without leading zeros, so id 255 becomes ff;
		// handler is the type byte in decimal.
		element.setAttribute("defaultHA", Long.toHexString(cluster.getId()));
		element.setAttribute("handler", Byte.toString(cluster.getType()));

		Element name = doc.createElement("Name");
		name.appendChild(doc.createTextNode(cluster.getName()));
		element.appendChild(name);

		Element asw = doc.createElement("ASW3000");
		// The sink is cast to Asw3000Device, and its serial number text is the name of the
		// controller's module.
		Asw3000Device asw300 = (Asw3000Device)cluster.getSink();
		Element serialNumber = doc.createElement("SerialNumber");
		serialNumber.appendChild(doc.createTextNode(asw300.getController().getModule().getName()));
		asw.appendChild(serialNumber);
		element.appendChild(asw);
		
		Element status = doc.createElement("Status");
		Text statusE = null;
		// State 0 gives DOWN, and states 1 and 2 give UP.
		switch (cluster.getState()) {
		case 0:
			statusE = doc.createTextNode("DOWN");
			break;
		case 1:
		case 2:
			statusE = doc.createTextNode("UP");
			break;
		}
		status.appendChild(statusE);
		element.appendChild(status);

		Element primaryE = doc.createElement("PrimaryGroup");
		primaryE.appendChild(doc.createTextNode(Byte.toString(cluster.getPrimary().getType())));
		element.appendChild(primaryE);
		Element backupE = doc.createElement("SecondaryGroup");
		backupE.appendChild(doc.createTextNode(Byte.toString(cluster.getBackup().getType())));
		element.appendChild(backupE);

		// Kinds 0 to 3 each write one mode element; only kind 1 carries data, the mode cast to
		// Interval with its delay in seconds. Any other kind writes no mode element.
		switch (cluster.getMode().getKind()) {
		case 0:
			Element semiAutoE = doc.createElement("SemiautomaticMode");
			element.appendChild(semiAutoE);
			break;
		case 1:
			Element autoE = doc.createElement("AutomaticMode");
			Element delayE = doc.createElement("Delay");
			delayE.appendChild(doc.createTextNode(Short.toString(((Interval)cluster.getMode()).getSeconds())));
			autoE.appendChild(delayE);
			element.appendChild(autoE);
			break;
		case 2:
			Element manualE = doc.createElement("ManualMode");
			element.appendChild(manualE);
			break;
		case 3:
			Element delE = doc.createElement("DelegationMode");
			element.appendChild(delE);
			break;
		}

		return element;
	}

	/**
	 * Uses the same header and status as Cluster1_1 but has no ASW3000 or group elements. Main
	 * encoders are listed with their remapped IP and port, and reserve encoders only by id.
	 */
	private static Element encoderClusterElement(Document doc, EncoderCluster cluster) throws Exception {
		Element element = doc.createElement("EncoderCluster");
		element.setAttribute("defaultHA", Long.toHexString(cluster.getId()));
		element.setAttribute("handler", Byte.toString(cluster.getType()));

		Element name = doc.createElement("Name");
		name.appendChild(doc.createTextNode(cluster.getName()));
		element.appendChild(name);
		
		Element status = doc.createElement("Status");
		Text statusE = null;
		switch (cluster.getState()) {
		case 0:
			statusE = doc.createTextNode("DOWN");
			break;
		case 1:
		case 2:
			statusE = doc.createTextNode("UP");
			break;
		}
		status.appendChild(statusE);
		element.appendChild(status);

		Element mainE, remapIp, remapPort, idE, reserveE;
		InetSocketAddress address;

		for (Enumeration e = cluster.getMainEncoders(); e.hasMoreElements();) {
			EncoderEntry enc = (EncoderEntry) e.nextElement();
			mainE = doc.createElement("MainEncoder");
			idE = doc.createElement("EncoderId");
			idE.appendChild(doc.createTextNode(Byte.toString(enc.getEncoderId())));
			mainE.appendChild(idE);
			address = cluster.getRemappedAddress(enc);
			remapIp = doc.createElement("RemappedIP");
			remapIp.appendChild(doc.createTextNode(address.getAddress().getHostAddress()));
			mainE.appendChild(remapIp);
			remapPort = doc.createElement("RemappedPort");
			remapPort.appendChild(doc.createTextNode(Integer.toString(address.getPort())));
			mainE.appendChild(remapPort);

			element.appendChild(mainE);
		}

		for (Enumeration e = cluster.getReserveEncoders(); e.hasMoreElements();) {
			EncoderEntry enc = (EncoderEntry) e.nextElement();
			reserveE = doc.createElement("ReserveEncoder");
			idE = doc.createElement("EncoderId");
			idE.appendChild(doc.createTextNode(Byte.toString(enc.getEncoderId())));
			reserveE.appendChild(idE);

			element.appendChild(reserveE);
		}

		// The switch type is its numeric id; a SerialNumber follows only when the switch is a
		// DeviceConnection.
		AbstractConnection sdiSwitch = cluster.getSdiSwitch();
		Element sdiSwitchE = doc.createElement("SdiSwitch");
		Element switchE = doc.createElement("Type");
		switchE.appendChild(doc.createTextNode(Integer.toString(sdiSwitch.getId())));
		sdiSwitchE.appendChild(switchE);
		if (sdiSwitch instanceof DeviceConnection) {
			DeviceConnection compactSwitch = (DeviceConnection) sdiSwitch;
			Element switchSerialNumberE = doc.createElement("SerialNumber");
			switchSerialNumberE.appendChild(doc.createTextNode(compactSwitch.getConnection().getModule().getName()));
			sdiSwitchE.appendChild(switchSerialNumberE);
		}

		EncoderEntry encoder;
		Integer index;
		Element sdiE, encoderE, indexE;

		// Each index-table entry becomes an SdiInput that pairs an encoder id with its SDI number,
		// and the slot-table loop below writes SdiOutput entries the same way; the order follows
		// each table's key enumeration.
		for (Enumeration e = sdiSwitch.getIndexTable().keys(); e.hasMoreElements();) {
			encoder = (EncoderEntry) e.nextElement();
			index = (Integer) sdiSwitch.getIndexTable().get(encoder);

			sdiE = doc.createElement("SdiInput");
			encoderE = doc.createElement("EncoderId");
			encoderE.appendChild(doc.createTextNode(Byte.toString(encoder.getEncoderId())));
			sdiE.appendChild(encoderE);
			indexE = doc.createElement("SdiNum");
			indexE.appendChild(doc.createTextNode(index.toString()));
			sdiE.appendChild(indexE);

			sdiSwitchE.appendChild(sdiE);
		}

		for (Enumeration e = sdiSwitch.getSlotTable().keys(); e.hasMoreElements();) {
			encoder = (EncoderEntry) e.nextElement();
			index = (Integer) sdiSwitch.getSlotTable().get(encoder);

			sdiE = doc.createElement("SdiOutput");
			encoderE = doc.createElement("EncoderId");
			encoderE.appendChild(doc.createTextNode(Byte.toString(encoder.getEncoderId())));
			sdiE.appendChild(encoderE);
			indexE = doc.createElement("SdiNum");
			indexE.appendChild(doc.createTextNode(index.toString()));
			sdiE.appendChild(indexE);

			sdiSwitchE.appendChild(sdiE);
		}

		element.appendChild(sdiSwitchE);

		// Unlike Cluster1_1, kind 3 writes no mode element here.
		switch (cluster.getMode().getKind()) {
		case 0:
			Element semiAutoE = doc.createElement("SemiautomaticMode");
			element.appendChild(semiAutoE);
			break;
		case 1:
			Element autoE = doc.createElement("AutomaticMode");
			Element delayE = doc.createElement("Delay");
			delayE.appendChild(doc.createTextNode(Short.toString(((Interval)cluster.getMode()).getSeconds())));
			autoE.appendChild(delayE);
			element.appendChild(autoE);
			break;
		case 2:
			Element manualE = doc.createElement("ManualMode");
			element.appendChild(manualE);
			break;
		}

		return element;
	}

	/**
	 * The transformer writes to memory first. The text is decoded and re-encoded as ISO-8859-1,
	 * which maps each byte to one char and back, so the file receives the same bytes. An existing
	 * file is overwritten.
	 */
	public final void saveConfig(String fileName, String dtd) throws Exception {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer t = tf.newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
		// The DTD is also set as DOCTYPE_SYSTEM so that the serialised output carries the doctype
		// line.
		t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dtd);
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		Document document = buildDocument(dtd);
		DOMSource source = new DOMSource(document);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(out);
		t.transform(source, result);
		String str = out.toString("ISO-8859-1");
		FileOutputStream fs = new FileOutputStream(fileName);
		fs.write(str.getBytes("ISO-8859-1"));
		fs.close();
	}

}
