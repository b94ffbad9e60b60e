package com.cytaria.polarplusmanager.xml;

import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.DeviceSlot;
import com.cytaria.polarplusmanager.dao.Endpoint;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.ItemRegistry;
import com.cytaria.polarplusmanager.dao.Options;

import java.net.InetAddress;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generates a Vector of AbstractDevice objects by parsing a remote device
 * XML file of known structure.
 *
 */
public final class RemoteDevicesReader extends XmlDocumentReader {

	/**
	 * The value of this member is set in the constructor and extended upon
	 * parsing.
	 */
	private Vector devices = null;

	/**
	 * A simple constructor.
	 * @param fileName The path and name of the file to parse. The DTD
	 * specified refers to "RemoteDevicesList.dtd" by default.
	 */
	public RemoteDevicesReader(String fileName) {
		super(fileName, "RemoteDevicesList.dtd");
		this.devices = new Vector(0);
	}

	/**
	 * Returns a Vector of AbstractDevice objects that have been parsed from
	 * the specified file.
	 * @return Returns a Vector of AbstractDevice objects.
	 */
	public Vector getDevices() {
		return this.devices;
	}

	@Override
	protected void parseDocument() throws Exception {

		NodeList nodes = document.getElementsByTagName("RemoteDevice");
		AbstractDevice current = null;

		for (int count = 0;count < nodes.getLength();count++) {
			// Each RemoteDevice anywhere in the document is added in document order. An entry that
			// cannot be read is null and left out, so the others still load.
			current = this.parseRemoteDevice(nodes.item(count));
			if (current != null) {
				devices.add(current);
			}
		}

	}

	/**
	 * Returns null when any attribute cannot be read; the failure is logged with the entry and
	 * file.
	 */
	private AbstractDevice parseRemoteDevice(Node node) {

		AbstractDevice device = null;

		try {

			NamedNodeMap atts = node.getAttributes();
			byte devType = (byte)Integer.parseInt(atts.getNamedItem("Type").getNodeValue());
			device = DeviceFactory.createByType(devType);
			device.setEnabled(true);
			device.setStatus((byte)0x04);
			device.setName(atts.getNamedItem("Name").getNodeValue());
			//check for cluster devices
			if (device instanceof AbstractCluster) {
				// Cluster devices take a comma-separated list of hosts, each trimmed before
				// lookup.
				String[] ips = atts.getNamedItem("IP").getNodeValue().split(",");
				Vector adrs = new Vector(0);
				for (int cnt = 0;cnt < ips.length;cnt++) {
					adrs.add(InetAddress.getByName(ips[cnt].trim()));
				}
				device.setAddresses(adrs);
			}
			else {
				device.setAddress(InetAddress.getByName(atts.getNamedItem("IP").getNodeValue()));
			}
			//check for simulcrypt modules
			if (device instanceof IpmuxDevice) {
				Node multicrypt = atts.getNamedItem("CipherCapacity");
				// CipherCapacity is optional, and when it is absent the simulcrypt flag is not
				// touched. parseBoolean treats anything but true, in any case, as false.
				if (multicrypt != null) {
					boolean mcValue = Boolean.parseBoolean(multicrypt.getNodeValue());
					((IpmuxDevice)device).setSimulcryptEnabled(mcValue);
				}
			}
			device.setActive(Boolean.parseBoolean(atts.getNamedItem("Querier").getNodeValue()));

			Node setup = null;
			// ClientIndex is optional. Bridge devices get a DeviceSlot, and all others get plain
			// Options.
			if ((setup = atts.getNamedItem("ClientIndex")) != null) {
				Options options = null;
				if (device instanceof BridgeDevice) {
					options = new DeviceSlot();
				}
				else {
					options = new Options();
				}
				options.setLevel(Integer.parseInt(setup.getNodeValue()));
				device.setSetup(options);
			}

			boolean ci = false;
			// A true CI attribute requires a FirmwareDeviceBase. Otherwise the cast throws and the
			// entry is left out.
			if (ci = Boolean.parseBoolean(atts.getNamedItem("CI").getNodeValue())) {
				((FirmwareDeviceBase)device).setFirmware(new ItemRegistry());
			}

			Node id = null;
			if ((id = atts.getNamedItem("ID")) != null) {
				String nodeVal = id.getNodeValue().substring(2);
				long value = Long.parseLong(nodeVal, 16);
				DeviceId devId = new DeviceId();
				devId.setDeviceAddress((int)value);
				device.setSecondaryUnit(devId);
			}

			// Child nodes include whitespace text. parseEndpoint returns null for those, so only
			// parsed endpoints are added.
			NodeList entryNodes = node.getChildNodes();
			Endpoint current = null;
			for (int count = 0;count < entryNodes.getLength();count++) {
				if ((current = parseEndpoint(entryNodes.item(count))) != null) {
					device.addServiceEntry(current);
				}
			}

		}
		catch (Exception e) {
			LOGGER.error("Remote device " + node.getAttributes().getNamedItem("Name").getNodeValue() + " left out of " + this.fileName, e);
			device = null;
		}

		return device;

	}

	/**
	 * Parses a service entry child node of a remote device.
	 * @param node The child node to parse.
	 * @return Returns the parsed endpoint, or null if the node holds none.
	 */
	private static Endpoint parseEndpoint(Node node) {

		Endpoint endpoint = null;

		// Any missing or malformed attribute yields null instead of an exception.
		try {

			NamedNodeMap atts = node.getAttributes();
			byte type = (byte)Integer.parseInt(atts.getNamedItem("Type").getNodeValue());
			String ip = atts.getNamedItem("IP").getNodeValue();
			InetAddress address = null;
			// The literal NULL marks an endpoint with no address.
			if (!ip.equals("NULL")) {
				address = InetAddress.getByName(ip);
			}
			int port = Integer.parseInt(atts.getNamedItem("Port").getNodeValue());
			endpoint = new Endpoint(type, address, port);

		}
		catch (Exception e) {}

		return endpoint;

	}

}
