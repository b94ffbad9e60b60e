package com.cytaria.polarplusmanager.xml;

import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.dao.DeviceId;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.ItemRegistry;

import java.net.InetAddress;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads back the device list that DevicesListWriter writes: one AbstractDevice per
 * POLARplusDevice element, in document order.
 */
public final class DevicesListReader extends XmlDocumentReader {

	private Vector devices = new Vector(0);

	public DevicesListReader(String fileName) {
		super(fileName, "POLARplusDevicesList.dtd");
	}

	public Vector getDevices() {
		return this.devices;
	}

	@Override
	protected void parseDocument() throws Exception {

		NodeList nodes = document.getElementsByTagName("POLARplusDevice");

		for (int count = 0; count < nodes.getLength(); count++) {
			// As in RemoteDevicesReader, an entry that cannot be read is null and left out, so the
			// others still load.
			AbstractDevice device = this.parseDevice(nodes.item(count));
			if (device != null) {
				devices.add(device);
			}
		}
	}

	/**
	 * Type, Name, IP, Querier and CI are written for every device; ID, Product and Cipher are
	 * optional. Any failure is logged with the entry and file, and null is returned.
	 */
	private AbstractDevice parseDevice(Node node) {

		AbstractDevice device = null;

		try {
			NamedNodeMap atts = node.getAttributes();
			byte devType = (byte)Integer.parseInt(atts.getNamedItem("Type").getNodeValue());
			device = DeviceFactory.createByType(devType);
			device.setName(atts.getNamedItem("Name").getNodeValue());
			if (device instanceof AbstractCluster) {
				// Cluster addresses are written joined with ", ".
				String[] ips = atts.getNamedItem("IP").getNodeValue().split(",");
				Vector adrs = new Vector(0);
				for (int cnt = 0; cnt < ips.length; cnt++) {
					adrs.add(InetAddress.getByName(ips[cnt].trim()));
				}
				device.setAddresses(adrs);
			}
			else {
				device.setAddress(InetAddress.getByName(atts.getNamedItem("IP").getNodeValue()));
			}
			device.setActive(Boolean.parseBoolean(atts.getNamedItem("Querier").getNodeValue()));

			if (Boolean.parseBoolean(atts.getNamedItem("CI").getNodeValue())) {
				((FirmwareDeviceBase)device).setFirmware(new ItemRegistry());
			}

			Node id = atts.getNamedItem("ID");
			Node product = atts.getNamedItem("Product");
			if (id != null && product != null) {
				// ID is written as "0x" and unpadded hex.
				long unit = Long.parseLong(id.getNodeValue().substring(2), 16);
				short code = (short)Integer.parseInt(product.getNodeValue());
				device.setSecondaryUnit(new DeviceId(code, (int)unit));
			}

			Node cipher = atts.getNamedItem("Cipher");
			if (cipher != null && device instanceof IpmuxDevice) {
				((IpmuxDevice)device).setSimulcryptEnabled(Boolean.parseBoolean(cipher.getNodeValue()));
			}
		}
		catch (Exception e) {
			LOGGER.error("Device " + node.getAttributes().getNamedItem("Name").getNodeValue() + " left out of " + this.fileName, e);
			device = null;
		}

		return device;
	}
}
