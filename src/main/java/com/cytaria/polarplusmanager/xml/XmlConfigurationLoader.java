/*
 * Rebuilds the encapsulator services saved in an XML configuration. Each OrionEncapsulatorService
 * element becomes an EncapsulatedOutput bound to the current device and is appended to the
 * inherited services list. Its children are handled in document order: a SimulCrypt element sets
 * the inherited simulCrypt field, a VegaMuxService element becomes the multiplexer, and
 * encapsulator inputs and tables are attached to it. The ECM list parsing and the routing and
 * group rebuilding in buildVegaMuxService read simulCrypt, so a SimulCrypt element has to come
 * before the VegaMuxService that needs it. Table children read the multiplexer, so they have to
 * follow the VegaMuxService element.
 */
package com.cytaria.polarplusmanager.xml;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import zenraro.newDriver.commands.EntryRecord;
import zenraro.tables.PmtTable;
import zenraro.tables.Table;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.UnitValue;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.EndpointMapping;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.ServiceBinding;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.SimpleClone;
import com.cytaria.polarplusmanager.vegamux.MuxGroup;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the orion encapsulator services of a previously saved
 * configuration.
 * 
 */
public final class XmlConfigurationLoader extends MultiplexConfigParser {

	/**
	 * Passes the file name and the validation flag unchanged to the superclass.
	 */
	public XmlConfigurationLoader(String filename, boolean validate) {
		super(filename, validate);
	}

	@Override
	protected final void parseDocument() throws Exception {
		// Loading encapsulator services is the only work this loader does while parsing.
		loadEncapsulators();
	}

	@SuppressWarnings("unchecked")
	private void loadEncapsulators() throws Exception {
		NodeList nodes;
		// getElementsByTagName searches every descendant, not only direct children, and returns
		// the matches in document order; an empty result adds nothing.
		if ((nodes = document
				.getElementsByTagName("OrionEncapsulatorService")) != null
				&& nodes.getLength() > 0) {
			addEncapsulators(nodes);
		}
	}

	/**
	 * Adds encapsulators to a given encapsulator list.
	 */
	@SuppressWarnings("unchecked")
	private void addEncapsulators(NodeList nodes) throws Exception {
		// Outputs are appended in document order. An exception from one element stops the loop,
		// and the outputs added before it stay in the list.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			EncapsulatedOutput encapsulator = parseEncapsulator(node);
			services.add(encapsulator);
		}
	}

	/**
	 * Parses an orion encapsulator entry.
	 * 
	 * @param encapsulator
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private EncapsulatedOutput parseEncapsulator(Node encapsulator)
			throws Exception {
		DeviceManager.getInstance();
		// The current device is cast to OrionEncapsulatorDevice, so any other current device type
		// makes this throw ClassCastException.
		OrionEncapsulatorDevice device = (OrionEncapsulatorDevice) DeviceManager
				.getCurrentDevice();
		EncapsulatedOutput output = new EncapsulatedOutput(device);
		NamedNodeMap attributeList;
		Node key;
		Node charset;
		attributeList = encapsulator.getAttributes();
		// Name is required here: without it getNamedItem returns null and reading its value
		// throws.
		key = attributeList.getNamedItem("Name");
		// When NameCharset is absent, the label is stored with ISO-8859-1 encoding.
		if ((charset = attributeList.getNamedItem("NameCharset")) == null) {
			output.setLabelAndEncoding(key.getNodeValue(),
					"ISO-8859-1");
		} else {
			output.setLabelAndEncoding(key.getNodeValue(), charset
					.getNodeValue());
		}

		key = attributeList.getNamedItem("Status");
		// Status is also required, for the same reason as Name.
		output.setStatusByName(key.getNodeValue(), (byte) 2);

		NodeList nodes = encapsulator.getChildNodes();
		// Children whose node names match none of the branches, including whitespace text nodes
		// named "#text", are ignored.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("SimulCrypt")) {
				// A later SimulCrypt child replaces the shared field again, so the most recent one
				// is what the following parsing sees.
				simulCrypt = parseSelectedTag(node);
			} else if (node.getNodeName().equals(
					"EtherTVStreamingService")) {
				output.setOutput(parseEtherTvService(node));
			} else if (node.getNodeName()
					.equals("VegaMuxService")) {
				VegaMuxService service = parseVegaMux(node);

				output.setMultiplexer(service);

			} else if (node.getNodeName().equals(
					"EncapsulatorInputs")) {

				NodeList inputNodes = node.getChildNodes();
				for (int j = 0; j < inputNodes.getLength(); j++) {
					Node input = inputNodes.item(j);
					if (input.getNodeName().equals(
							"EncapsulatorInput")) {
						try {
							// For each input the entry list is registered first. The multiplex
							// created for it then gets the first stream's pid set to
							// PidEncapsulation and its service id set to ProgramNumber.
							EncapsulatorInput inputEntry = parseEncapsulatorInput(input);
							EntryList entries = createEntryList(inputEntry);
							output.addService(entries);
							Multiplex mux = output.getTableFor(entries);
							// The service id is read before it is overwritten, so the table can be
							// registered again under its previous id.
							short oldServiceId = mux.getServiceId();
							// Only the first stream of the multiplex receives the encapsulation
							// pid.
							ChannelKey ech = (ChannelKey) mux.getStreams()
									.firstElement();
							ech.setPid(inputEntry.getPidEncapsulation());
							mux.setServiceId(inputEntry.getProgramNumber());
							output.addTable(oldServiceId, mux);
						} catch (Exception e) {
							// inputs that cannot be parsed are skipped
						}
					}
				}

			} else if (node.getNodeName().equals("Table")) {
				// The record's value becomes the table's cadence before the table is added to the
				// multiplexer set by an earlier VegaMuxService child.
				EntryRecord record = parseTable(node);
				VegaMuxService service = output.getMultiplexer();
				Table table = record.getPayload();
				table.setCadence(record.getValue());
				service.addTable(table);
			}
		}

		EntryList mainEntry = output.getMainEntry();
		// The bit rate and the ids below are applied to the table cache that owns the output's
		// main entry.
		ServiceTableCache serviceList = (ServiceTableCache) mainEntry
				.getOwner();

		Node attr = attributeList.getNamedItem("BitRate");
		if (attr != null) {
			// The value is parsed as a long and then narrowed to int, so values beyond the int
			// range wrap.
			long bitRate = Long.parseLong(attr.getNodeValue());
			serviceList.setBitRate((int) bitRate);
		}

		// Get GlobalId and NetworkId
		int globalId = -1;
		// -1 marks an id that is absent. Both ids must be present and non-negative before anything
		// is renamed; for example, TransportStreamId 5 with no NetworkId leaves the ids unchanged.
		int networkId = -1;

		attr = attributeList.getNamedItem("TransportStreamId");
		if (attr != null) {
			globalId = Integer.parseInt(attr.getNodeValue());
		}

		attr = attributeList.getNamedItem("NetworkId");
		if (attr != null) {
			networkId = Integer.parseInt(attr.getNodeValue());
		}

		// Write the IDs
		if (networkId >= 0 && globalId >= 0) {
			// Both ids are narrowed to short, so 40000 becomes -25536.
			serviceList.renameService((short) globalId, (short) networkId);
		}

		return output;
	}

	/**
	 * Parses a vegamux service. It also handles the legacy style where the
	 * service is described by attributes.
	 * 
	 * @param service
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private VegaMuxService parseVegaMux(Node service) throws Exception {
		// Null is returned when there are no attributes and no Output children.
		VegaMuxService vegaMux = null;

		// The collections start out empty, so buildVegaMuxService never receives null when a list
		// element is absent.
		Vector csaServices = new Vector(0);
		Hashtable ecmList = new Hashtable(0);
		Vector emmList = new Vector(0);
		Vector outputs = new Vector(0);

		// The legacy form is detected only by whether the element has any attributes; its children
		// are then not read.
		if (service.hasAttributes()) {
			// old with attributes is easy
			vegaMux = parseOrionRcvService(service);
		} else {
			NodeList nodes = service.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);

				if (node.getNodeName().equals("SimulCrypt")) {
					// Setting simulCrypt here affects EcmList siblings that follow it, because
					// parseEcmList resolves its SCG ids through this field.
					simulCrypt = parseSelectedTag(node);
				} else if (node.getNodeName().equals(
						"CsaServiceList")) {
					csaServices = parseCsaServices(node);
				} else if (node.getNodeName().equals("EcmList")) {
					ecmList = parseEcmList(node);
				} else if (node.getNodeName().equals("EmmList")) {
					emmList = parseEmms(node);
				} else if (node.getNodeName().equals("Output")) {
					outputs.add(parseOutput(node));
				}
			}
		}

		// On the legacy path outputs stays empty, so the legacy result is kept.
		if (outputs.size() > 0) {
			vegaMux = buildVegaMuxService(outputs, csaServices, emmList,
					ecmList);
		}

		return vegaMux;
	}

	@SuppressWarnings("unchecked")
	private Vector parseCsaServices(Node list) throws Exception {
		// Mappings are kept in document order; buildVegaMuxService uses only the first one.
		EndpointMapping mapping = null;
		Vector csaServices = new Vector(0);

		NodeList nodes = list.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("CsaService")) {
				mapping = parseCsaService(node);
				csaServices.add(mapping);
			}
		}

		return csaServices;
	}

	@SuppressWarnings("unchecked")
	private EndpointMapping parseCsaService(Node service) throws Exception {
		// A missing Input or Output child leaves its address null when the mapping is built, and a
		// repeated child replaces the earlier one.
		InetSocketAddress input = null;
		InetSocketAddress output = null;
		Hashtable pids = new Hashtable(0);

		NodeList nodes = service.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("Input")) {
				input = parseInputAddress(node);
			} else if (node.getNodeName().equals("Output")) {
				output = parseOutputAddress(node);
			} else if (node.getNodeName().equals("PidList")) {
				pids = parsePidList(node);
			}
		}

		EndpointMapping mapping = new EndpointMapping(input, output);
		mapping.setMapping(pids);

		return mapping;
	}

	@SuppressWarnings("unchecked")
	private Hashtable parseEcmList(Node list) {
		// The result maps each CaDescriptor that simulCrypt resolves from an Scg id to the ECMs
		// listed under it.
		CaDescriptor descriptor = null;
		Hashtable ecmList = new Hashtable(0);

		NodeList nodes = list.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("Scg")) {
				Node attr;
				NamedNodeMap attributes = node.getAttributes();

				attr = attributes.getNamedItem("id");
				short scgId = (short) Integer.parseInt(attr.getNodeValue());
				// An Scg whose id simulCrypt does not know is dropped together with its ECMs. A
				// second Scg that resolves to the same descriptor replaces the first list.
				if ((descriptor = simulCrypt.findComponent(scgId)) != null) {
					ecmList.put(descriptor, parseEcms(node));
				}
			}
		}

		return ecmList;
	}

	@SuppressWarnings("unchecked")
	private Vector parseEcms(Node list) {
		// ECMs are kept in document order.
		Vector ecms = new Vector(0);

		NodeList nodes = list.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("Ecm")) {
				ecms.add(parseEcm(node));
			}
		}

		return ecms;
	}

	private ChannelInfo parseEcm(Node ecm) {
		Node attr;
		NamedNodeMap attributes;
		ChannelInfo ci = new ChannelInfo();

		attributes = ecm.getAttributes();

		attr = attributes.getNamedItem("cas");
		// The text after the first "x" is read as hex, so "0x0B00" gives 2816. Without an "x",
		// indexOf returns -1 and the whole string is read as hex.
		long id = Long.parseLong(attr.getNodeValue().substring(
				attr.getNodeValue().indexOf("x") + 1), 16);
		ci.setId((int) id);

		attr = attributes.getNamedItem("pid");
		// The first two characters are skipped as a prefix and the rest is read as hex, so
		// "0x0100" gives 256. The result is stored as the service id.
		short serviceId = (short) Integer.parseInt(attr.getNodeValue()
				.substring(2), 16);
		ci.setServiceId(serviceId);

		attr = attributes.getNamedItem("criteria");
		ci.setName(attr.getNodeValue());

		attr = attributes.getNamedItem("visible");
		// parseBoolean is true only for "true" in any letter case; any other value, or text such
		// as "yes", gives false.
		boolean enabled = Boolean.parseBoolean(attr.getNodeValue());
		ci.setEnabled(enabled);

		int port = -1;
		IpmuxDevice device = null;
		DeviceManager.getInstance();
		AbstractDevice current = DeviceManager.getCurrentDevice();
		// An encapsulator device supplies its sub-device 1 as the multiplexer, cast to
		// IpmuxDevice.
		if (current instanceof IpmuxDevice) {
			device = (IpmuxDevice) current;
		} else if (current instanceof OrionEncapsulatorDevice) {
			device = (IpmuxDevice) ((OrionEncapsulatorDevice) current)
					.getDevice(1);
		}

		// With no matching device, the ECM is returned without an address or port.
		if (device != null) {

			// first free port after the simulcrypt index offset
			port = simulCrypt.getEmmBasePort() + 100;
			while (device.isPidInUse(port)) {
				port++;
			}

			ci.setAddress(device.getAddress());
			ci.setPort(port);

			return ci;
		} else {
			return ci;
		}

	}

	@SuppressWarnings("unchecked")
	private Vector parseEmms(Node list) throws Exception {
		// EMMs are kept in document order.
		Vector emms = new Vector(0);

		NodeList nodes = list.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("Emm")) {
				emms.add(parseEmm(node));
			}
		}

		return emms;
	}

	private static ConnectionConfig parseEmm(Node emm) throws Exception {
		ConnectionConfig emmStream = new ConnectionConfig();

		Node attr;
		NamedNodeMap attributes;
		attributes = emm.getAttributes();

		attr = attributes.getNamedItem("cas");
		// cas skips a two-character prefix and is read as hex, then narrowed to int.
		emmStream.setId((int) Long.parseLong(attr.getNodeValue().substring(2),
				16));

		attr = attributes.getNamedItem("dataId");
		// dataId is decimal and narrowed to short.
		short serviceId = (short) Integer.parseInt(attr.getNodeValue());
		emmStream.setServiceId(serviceId);

		attr = attributes.getNamedItem("pid");
		// pid is hex after a two-character prefix and is stored through setAudioPid.
		emmStream.setAudioPid((short) Integer.parseInt(attr.getNodeValue()
				.substring(2), 16));

		attr = attributes.getNamedItem("rate");
		// rate is decimal and is stored through setVideoPid.
		emmStream.setVideoPid((short) Integer.parseInt(attr.getNodeValue()));

		attr = attributes.getNamedItem("port");
		emmStream.setPort(Integer.parseInt(attr.getNodeValue()));

		return emmStream;
	}

	private static InetSocketAddress parseInputAddress(Node node)
			throws Exception {
		Node attr;
		NamedNodeMap attributes;
		attributes = node.getAttributes();
		attr = attributes.getNamedItem("ip");
		// getByName accepts a literal address or a host name that needs a lookup; an unresolvable
		// name throws UnknownHostException to the caller.
		InetAddress ip = InetAddress.getByName((attr.getNodeValue()));
		attr = attributes.getNamedItem("port");
		int port = Integer.parseInt(attr.getNodeValue());
		return new InetSocketAddress(ip, port);
	}

	private static InetSocketAddress parseOutputAddress(Node node)
			throws Exception {
		Node attr;
		NamedNodeMap attributes;
		attributes = node.getAttributes();
		attr = attributes.getNamedItem("ip");
		// Same parsing as parseInputAddress, applied to an Output element.
		InetAddress ip = InetAddress.getByName((attr.getNodeValue()));
		attr = attributes.getNamedItem("port");
		int port = Integer.parseInt(attr.getNodeValue());
		return new InetSocketAddress(ip, port);
	}

	@SuppressWarnings("unchecked")
	private static Hashtable parsePidList(Node list) {
		Node attr;
		NamedNodeMap attributes;
		// The map goes from pid to scgId. A repeated pid keeps only its last scgId.
		Hashtable pids = new Hashtable(0);

		NodeList nodes = list.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("Pid")) {
				short pid;
				short scgId;

				attributes = node.getAttributes();

				attr = attributes.getNamedItem("value");
				// "0x0200" gives 512: two prefix characters are skipped and the rest is read as
				// hex.
				pid = (short) Integer.parseInt(attr.getNodeValue().substring(2),
						16);
				attr = attributes.getNamedItem("scgId");
				scgId = (short) Integer.parseInt(attr.getNodeValue());

				pids.put(new Short(pid), new Short(scgId));
			}
		}

		return pids;
	}

	private static EncapsulatorInput parseEncapsulatorInput(Node input)
			throws Exception {
		Node attr;
		NamedNodeMap attributes;
		// All five attributes are required. A missing one throws, and the caller then skips this
		// input.
		attributes = input.getAttributes();
		attr = attributes.getNamedItem("IpAddress");
		InetAddress address = InetAddress.getByName((attr.getNodeValue()));
		attr = attributes.getNamedItem("Port");
		int port = Integer.parseInt(attr.getNodeValue());
		EncapsulatorInput encapsulatorInput = new EncapsulatorInput(address,
				port);
		attr = attributes.getNamedItem("IsAsiSource");
		encapsulatorInput.setAsiSource(Boolean.parseBoolean(attr
				.getNodeValue()));
		attr = attributes.getNamedItem("PidEncapsulation");
		// PidEncapsulation and ProgramNumber are decimal and narrowed to short.
		encapsulatorInput.setPidEncapsulation((short) Integer
				.parseInt(attr.getNodeValue()));
		attr = attributes.getNamedItem("ProgramNumber");
		encapsulatorInput.setProgramNumber((short) Integer.parseInt(attr
				.getNodeValue()));
		return encapsulatorInput;
	}

	private static EntryList createEntryList(EncapsulatorInput input) {
		EntryList result = new EntryList(new ServiceTableCache());
		DataItem range = null;
		// An ASI source gets a UnitValue with no address; any other source gets the saved address
		// and port.
		if (input.isAsiSource()) {
			range = new UnitValue();
		} else {
			range = new AddressRange(input.getAddress(), input.getPort());
		}

		result.addEntry(range);

		return result;
	}

	@SuppressWarnings("unchecked")
	private VegaMuxService buildVegaMuxService(Vector outputs,
			Vector csaServices, Vector emms, Hashtable ecms) throws Exception {

		// With one output it is the default and there is no backup. With two or more, the first
		// two are split between default and backup and the rest are ignored.
		StreamingOutput defaultOutput = null;
		StreamingOutput backupOutput = null;
		if (outputs.size() == 1) {
			defaultOutput = (StreamingOutput) outputs.firstElement();
		} else {
			// This branch needs at least one CSA service, because firstElement on an empty Vector
			// throws NoSuchElementException.
			EndpointMapping mapping = (EndpointMapping) csaServices
					.firstElement();
			// the output matching the primary endpoint is the backup output
			StreamingOutput output = (StreamingOutput) outputs.get(0);
			// If output 0 matches the primary endpoint's address and port, output 0 is the backup
			// and output 1 is the default; otherwise the roles are swapped.
			if (output.getOutputAddress().equals(
					mapping.getPrimary().getAddress())
					&& output.getInitialPort() == mapping.getPrimary().getPort()) {
				backupOutput = output;
			} else {
				defaultOutput = output;
			}
			output = (StreamingOutput) outputs.get(1);
			if (backupOutput == null) {
				backupOutput = output;
			} else {
				defaultOutput = output;
			}
		}

		// The service is built from the default output and the EMMs only; the backup output is
		// used only for its ghost components.
		VegaMuxService service = buildService(defaultOutput, emms);

		// recreate ghost component streams
		Vector ghosts = new Vector(0);
		if (backupOutput == null) {
			// Ghost components come from the backup output when one exists, otherwise from the
			// default output.
			ghosts = defaultOutput.getGhostComponents();
		} else {
			ghosts = backupOutput.getGhostComponents();
		}

		Short key;
		Byte value;
		StreamListener listener;
		GhostInput entry;
		Hashtable ghostIds = new Hashtable(0);
		Enumeration ghostList = ghosts.elements();

		while (ghostList.hasMoreElements()) {
			entry = (GhostInput) ghostList.nextElement();
			listener = entry.getListener();
			// Only listeners in mode 0x01 count. For a repeated pid, the first stream type seen is
			// kept.
			if (listener.getMode() == 0x01) {
				key = new Short(listener.getPid());
				boolean exist = ghostIds.containsKey(key);
				if (!exist) {
					value = new Byte(listener.getStreamType());
					ghostIds.put(key, value);
				}
			}
		}

		// create MuxGroups by enumerating components and checking their payload
		// configuration for a private descriptor
		MuxGroup group;
		// Multiplex lookups and PMT reads go through the table cache that owns the built service's
		// table holder.
		ServiceTableCache list = (ServiceTableCache) (service.getTableHolder()
				.getOwner());
		// Hashtable key order is unspecified, so ghost pids are visited in no particular order.
		Enumeration components = ghostIds.keys();
		while (components.hasMoreElements()) {
			Short componentPid = (Short) components.nextElement();

			// find the multiplex related to this pid
			Enumeration multiplexes = list.getServices().elements();
			boolean found = false;
			Multiplex mux = null;
			// The search stops at the first multiplex that has a stream with this pid.
			while (multiplexes.hasMoreElements() && !found) {
				Multiplex candidate = (Multiplex) multiplexes.nextElement();
				ChannelKey ech = candidate.findStream(componentPid);
				if (ech != null) {
					found = true;
					mux = candidate;
				}
			}

			if (mux != null) {
				// The PMT is fetched by table id 2 and the multiplex's service id, and the first
				// descriptor with tag -123 is read as an OrionDescriptor.
				PmtTable pmt = (PmtTable) list.getTableByIdAndId(
						(byte) 2, mux.getServiceId());
				DescriptorList pidDescriptors = pmt.getProgramDescriptors();
				OrionDescriptor orionDescriptor = (OrionDescriptor) pidDescriptors
						.findFirst((byte) -123);

				if (orionDescriptor != null) {
					EntryList entries = null;
					AddressRange range = null;
					int lastPort;
					int firstPort;
					// Link type 2 maps to a single address and 3 to a copyable port range. Any other
					// value creates no MuxGroup.
					switch (orionDescriptor.getLinkType()) {
					case 2:
						// single address

						entries = new EntryList(new ServiceTableCache());
						// The descriptor's sequence number is used directly as the single port.
						range = new AddressRange(orionDescriptor.getAddress(),
								orionDescriptor.getSequenceNumber());
						range.setMode((byte) 2);
						entries.addEntry(range);

						break;
					case 3:
						// copyable port range

						entries = new EntryList(new CopyableValue());
						firstPort = orionDescriptor.getSequenceNumber();
						// Ports are spaced two apart. A first port of 5000 with a port count of 3
						// gives 5000, 5002 and 5004, with lastPort 5004. A port count of 1 gives a
						// one-port range, and a port count of 0 puts lastPort below firstPort.
						lastPort = firstPort + 2
								* (orionDescriptor.getPortCount() - 1);
						range = new AddressRange(orionDescriptor.getAddress(),
								firstPort, lastPort);
						range.setMode((byte) 2);
						entries.addEntry(range);

						break;
					default:
						break;
					}

					// Only link types 2 and 3 produce a group, which is stored under the
					// multiplex's service id together with the ghost pid.
					if (entries != null) {
						group = new MuxGroup(entries, componentPid
								.shortValue());
						service.putServiceInfo(mux.getServiceId(), group);
					}
				}
			}
		}

		// recreate the routing tables for the specific multiplexes
		if (csaServices.size() > 0) {
			// Only the first CSA mapping drives the routing rebuild.
			EndpointMapping mapping = (EndpointMapping) csaServices
					.firstElement();
			Enumeration mapIds = mapping.getKeys();
			RoutingTable routing;
			Vector channels;
			Hashtable routings;
			while (mapIds.hasMoreElements()) {
				Short componentId = (Short) mapIds.nextElement();
				// Each key is used as a component pid, and its mapped value as an SCG id passed to
				// simulCrypt.findComponent.
				Short mappedId = mapping.getMappedId(componentId
						.shortValue());
				CaDescriptor ca = simulCrypt.findComponent(mappedId
						.shortValue());

				// find the multiplex related to this pid
				Enumeration iter = list.getServices().elements();
				boolean found = false;
				Multiplex multiplex = null;
				// As with the ghost pids, the first multiplex holding the pid is the one chosen.
				while (iter.hasMoreElements() && !found) {
					Multiplex candidate = (Multiplex) iter.nextElement();
					ChannelKey ech = candidate.findStream(componentId);
					if (ech != null) {
						found = true;
						multiplex = candidate;
					}
				}

				if (multiplex != null) {

					// now we have pid and mux so we need to implement
					// routingtables

					routing = new RoutingTable();

					routing.setDescriptor(ca);

					// If the multiplex's service has no component on pid 8191, routing is built
					// from the ECMs of this CA descriptor. Otherwise the component gets a
					// SimpleClone entry instead.
					if (!list.hasComponentPid(multiplex.getServiceId(),
							(short) 8191)) {

						routings = new Hashtable(0);

						// now enumerate all associated ECMs
						iter = ((Vector) ecms.get(ca)).elements();
						ChannelInfo ecm;
						ServiceDescriptor descriptor;
						while (iter.hasMoreElements()) {
							ecm = (ChannelInfo) iter.nextElement();
							// An ECM is enabled only when its pid, stored as its service id, is a
							// component of this multiplex's service.
							ecm.setEnabled(list.hasComponentPid(multiplex
									.getServiceId(), ecm.getServiceId()));
							descriptor = simulCrypt.findService(ecm
									.getId());

							// ECMs are grouped by the service descriptor that simulCrypt finds for
							// their cas id, so ECMs that share a descriptor end up in one channel
							// list.
							if (routings.containsKey(descriptor)) {
								channels = (Vector) routings.get(descriptor);
								channels.add(ecm);
							} else {
								channels = new Vector(1);
								routings.put(descriptor, channels);
								channels.add(ecm);
							}
						}

						// now enumerate and generate routing tables
						iter = routings.keys();
						while (iter.hasMoreElements()) {
							descriptor = (ServiceDescriptor) iter
									.nextElement();
							channels = (Vector) routings.get(descriptor);

							// Each descriptor group becomes one ServiceBinding, and every binding
							// is linked to the single component pid being processed.
							ServiceBinding service2 = new ServiceBinding(
									descriptor);
							service2.setChannels(channels);

							Vector serviceIds = new Vector(1);
							serviceIds.add(componentId);

							routing.setServices(service2, serviceIds);
						}
					} else {
						// component routed on the null packet pid

						routing.addService(new SimpleClone(), componentId
								.shortValue());
					}

					// The routing table is stored under the service id of the multiplex that holds
					// the component.
					service.putSimulcryptService(multiplex.getServiceId(), routing);
				}

			}

			return service;
		}

		return service;
	}
}
