package com.cytaria.polarplusmanager.vegamux;

import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceManager;
import zenraro.tables.Attribute;
import zenraro.tables.DescriptorTable;
import zenraro.tables.EntrySection;
import zenraro.tables.IndexedTable;
import zenraro.tables.NetworkSection;
import zenraro.tables.NullTable;
import zenraro.tables.PaddingTable;
import zenraro.tables.PagedSection;
import zenraro.tables.PlaceholderSection;
import zenraro.tables.PmtTable;
import zenraro.tables.SectionPacket;
import zenraro.tables.SpacerSection;
import zenraro.tables.StuffingSection;
import zenraro.tables.Table;
import zenraro.tables.TableEntry;
import zenraro.tables.TotTable;
import zenraro.tables.TrailerTable;
import zenraro.tables.TransportStreamEntry;
import zenraro.tables.descriptor.ChannelListDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.ValuePair;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.NetworkTable;
import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.DataItem;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.ServiceEntry;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.SimulcryptDevice;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.CloneableBase;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.EndpointMapping;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.ServiceBinding;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.SimpleClone;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class VegaMuxService extends BaseStream implements TraceLog {
	
	/**
	 * Section tag (Byte) to the input host (EntryList) bound to it. addSectionOwner keeps the
	 * first host given for a tag and setPeerHost replaces it; removeOwner releases every tag of
	 * the removed host, and removeService does so once the host has no program left.
	 */
	protected Hashtable tableSections;
	/**
	 * Output service id (Short) to its MuxEntry: a MuxFilter for a program imported from an input,
	 * a MuxGroup for an encapsulated input. remapService and updateServiceFromMultiplex re-key the
	 * entry when the program's service id changes, and several methods dereference the entry for
	 * an id without a null check.
	 */
	protected Hashtable serviceInfos;
	/**
	 * Ghost component key (ChannelTiming) to the MuxFilter whose mapping holds input PID to output
	 * PID; loadOwner and addComponentMapping create mappings with a single pair.
	 */
	protected Hashtable componentInfos;
	/**
	 * Table to its ServiceRef state (type and active flag). The add and remove methods of this
	 * class put and drop the ref together with the table in the cache; clone rebuilds the keys by
	 * looking up the copied cache's tables by table id and identifier.
	 */
	protected Hashtable tableStates;
	/**
	 * Output service id (Short) to that program's RoutingTable: program-level keys (getKeys, each
	 * with a list of PIDs) and component-level keys grouped by component PID (getServiceIds,
	 * getKeysForService). The add, remove and replace helpers below handle keys that are
	 * SimpleClone or ServiceBinding.
	 */
	protected Hashtable simulcryptServices;
	/**
	 * Service descriptor to the Vector of ConnectionConfig routes added as CAT entries for it.
	 * applyEcmRoutes and applySimulcryptConfig keep this map and the cache's CAT entries in step;
	 * setEcmRoutes replaces the map without touching the cache.
	 */
	protected Hashtable ecmRoutes;
	
	/**
	 * The output itself: its label, its entries (validate reads the AddressRange items for address
	 * and port) and its owner, the ServiceTableCache holding every output table and service.
	 */
	protected EntryList tableHolder;
	
	/**
	 * Starts at -1; only read and written through getVersion and setVersion, and carried over by
	 * clone and copyFrom.
	 */
	protected byte version;

	/**
	 * Device id of this output (its slot or endpoint route). Stays -1 until the output is stored
	 * on or read from the device.
	 */
	protected byte slotId = -1;

	/**
	 * Starts with empty maps and a fresh ServiceTableCache as tableHolder's owner, which the many
	 * casts of that owner depend on.
	 */
	public VegaMuxService() {
		tableSections = new Hashtable(0);
		serviceInfos = new Hashtable(0);
		componentInfos = new Hashtable(0);
		tableStates = new Hashtable(0);
		simulcryptServices = new Hashtable(0);
		ecmRoutes = new Hashtable(0);
		tableHolder = new EntryList(new ServiceTableCache());
		version = -1;
	}

	/**
	 * Scans upward from 256 for the first value missing from the cache's getAllPids list: with 256
	 * and 257 listed it returns 258. The loop only ends on a free value, and a short incremented
	 * past 32767 wraps to -32768.
	 */
	private short findFreeServiceId() {
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		Vector ids = table.getAllPids();
		short servId = (short) 256;
		while (ids.contains(new Short(servId))) {
			servId++;
		}
		return servId;
	}
	/**
	 * Returns pid itself if the cache's getServiceIds list lacks it, else the next value upward
	 * that is missing: asking for 5 with 5 and 6 listed gives 7. addMultiplexService uses it so an
	 * imported program keeps its input service id while that id is still free.
	 */
	private short findFreePid(short pid) {
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		Vector ids = table.getServiceIds();
		while (ids.contains(new Short(pid))) {
			pid++;
		}
		return pid;
	}
	
	/**
	 * Same upward scan as findFreeServiceId over getAllPids, starting at 0x0025.
	 */
	private short findFreePmtPid() {
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		Vector ids = table.getAllPids();
		short pmtPid = (short) 0x0025;
		while (ids.contains(new Short(pmtPid))) {
			pmtPid++;
		}
		return pmtPid;
	}
	
	/**
	 * Builds the placeholder program for an encapsulated input: the first value from 100 that
	 * findFreePid finds free goes to the Multiplex constructor and into its default name, the PMT
	 * PID comes from findFreePmtPid, the PCR PID is 0x1FFF (the null PID) and the single stream is
	 * a ChannelKey built from servId. No PMT is made here; encapsulateInput has the cache create
	 * one.
	 */
	private Multiplex createServiceDescriptor(short servId) {
		short pid = findFreePid((short) 100);
		Multiplex service = new Multiplex(pid);
		service.setStreamType((byte) 0x90);
		service.setPmtPid(findFreePmtPid());
		service.setPcrPid((short) 0x1FFF);
		// Masking with 0xFFFF prints the value unsigned: a short of -1 would read as 65535, while
		// 101 gives Service - 101.
		service.setName("Service - " + Integer.toString(pid & 0xFFFF), "ISO-8859-1");
		service.setText("", "ISO-8859-1");
		service.setEncrypted(false);
		
		ChannelKey ecmPid = new ChannelKey((byte) 0x90, servId);
		service.addStream(ecmPid);
		return service;
	}
	
	/**
	 * Fills the address and sequence number from the host's first AddressRange. With a
	 * ServiceTableCache owner the range is optional and the link type is 2. With a CopyableValue
	 * owner the range is required and the link type is 3. The port count is then half the port
	 * span plus one: ports 5000 to 5010 give 6. Results above 127 wrap negative in the byte.
	 */
	private static OrionDescriptor createOrionDescriptor(EntryList host, short servId) {
		OrionDescriptor descriptor = new OrionDescriptor((byte) 2);
		descriptor.setPort(servId);
		Priority info = host.getOwner();
		// An owner of neither type, or a ServiceTableCache host whose first entry is not an
		// AddressRange, leaves address, sequence number and link type unset; only the port and the
		// setParamA value are filled then.
		if (info instanceof ServiceTableCache) {
			DataItem item = host.getFirstEntry();
			if (item instanceof AddressRange) {
				AddressRange address = (AddressRange) item;
				
				descriptor.setAddress(address.getAddress());
				descriptor.setSequenceNumber(address.getMinPort());
				descriptor.setLinkType((byte) 2);
			}
		}
		else if (info instanceof CopyableValue) {
			AddressRange address = (AddressRange) host.getFirstEntry();
			
			descriptor.setAddress(address.getAddress());
			descriptor.setSequenceNumber(address.getLowestPort());
			descriptor.setLinkType((byte) 3);
			// Integer division drops the half: ports 5000 to 5011 also give 6.
			descriptor.setPortCount((byte) ((address.getMaxPort() - address.getLowestPort()) / 2 + 1));
		}
		
		descriptor.setParamA((byte) 0x21);
		return descriptor;
	}
	
	
	/**
	 * Registers the program-level ECM entries of one routing key with the cache. A SimpleClone
	 * stands for one enabled ChannelInfo with service id 0x1FFF and passes 0x2600 where a
	 * ServiceBinding passes its service's short id; a ServiceBinding adds its own channels. Any
	 * other key type adds nothing. In every case a CAT (table id 1) with period 100 is created
	 * through addTable if missing, so it also gets a state ref.
	 */
	private void addEcmEntry(short servId, CloneableBase key) {
	
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		if (key instanceof SimpleClone) {
			Vector components = new Vector(1);
			ChannelInfo info = new ChannelInfo();
			info.setServiceId((short) 0x1FFF);
			info.setEnabled(true);
			components.add(info);
			table.addEcmEntries(servId, (short) 0x2600, components);
		}
		else if (key instanceof ServiceBinding) {
			ServiceBinding binding = (ServiceBinding) key;
			table.addEcmEntries(servId, binding.getService().getShortId(), binding.getChannels());
		}
		DescriptorTable descriptors = (DescriptorTable) table.getTable((byte) 1);
		if (descriptors == null) {
			descriptors = new DescriptorTable();
			descriptors.setPeriod(100);
			addTable(descriptors);
		}
	}
	
	/**
	 * Undoes addEcmEntry for one key: a SimpleClone rebuilds the same one-element ChannelInfo
	 * list, a ServiceBinding passes its channels. The CAT stays; updateSimulcryptService and
	 * applySimulcryptConfig decide when it goes.
	 */
	private void removeEcmEntry(short servId, CloneableBase key) {

		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		if (key instanceof SimpleClone) {
			Vector components = new Vector(1);
			ChannelInfo info = new ChannelInfo();
			info.setServiceId((short) 0x1FFF);
			info.setEnabled(true);
			components.add(info);
			table.removeEcmEntries(servId, components);
		}
		else if (key instanceof ServiceBinding) {
			ServiceBinding binding = (ServiceBinding) key;
			table.removeEcmEntries(servId, binding.getChannels());
		}
	}
	
	/**
	 * Moves the cache's program-level ECM entries from one ServiceBinding to another and does
	 * nothing unless both keys are bindings. Channels pair by getIndex: a paired channel is
	 * replaced in the cache and then overwritten in place with the new channel's values, old
	 * channels without a partner are removed and new ones without a partner added. With old
	 * indexes {1,2} and new {2,3}, index 2 is replaced, 1 removed and 3 added. The old key object
	 * stays the one held in the routing table, so at the end it takes the new binding's service.
	 */
	private void replaceEcmEntry(short servId, CloneableBase oldKey, CloneableBase newKey) {
	
		if (oldKey instanceof ServiceBinding
			&& newKey instanceof ServiceBinding) {

			// Read before the old binding's service is replaced below; the merge methods only pair
			// bindings with equal services, so from there it also names the new binding's service.
			short ecmPid = ((ServiceBinding) oldKey).getService().getShortId();
			ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
			Vector oldChannels = ((ServiceBinding) oldKey).getChannels();
			Vector newChannels = ((ServiceBinding) newKey).getChannels();
			Vector oldEntries = new Vector(0);
			for (Iterator i = oldChannels.iterator(); i.hasNext();) {
				ChannelInfo old = (ChannelInfo) i.next();
				boolean matches = false;
				for (Iterator j = newChannels.iterator(); j.hasNext();) {
					ChannelInfo current = (ChannelInfo) j.next();
					if (current.getIndex() == old.getIndex()) {
						// The cache gets the new channel and the old one before old is
						// overwritten, while old still holds the values it was registered with.
						table.replaceEcmPid(servId, current, old);
						old.copyFrom(current);
						matches = true;
						break;
					}
				}
				if (!matches) {
					oldEntries.add(old);
				}
			}
			table.removeEcmEntries(servId, oldEntries);
			Vector newEntries = new Vector(0);
			for (Iterator i = newChannels.iterator(); i.hasNext();) {
				ChannelInfo current = (ChannelInfo) i.next();
				boolean matches = false;
				for (Iterator j = oldChannels.iterator(); j.hasNext();) {
					ChannelInfo old = (ChannelInfo) j.next();
					if (current.getIndex() == old.getIndex()) {
						matches = true;
						break;
					}
				}
				if (!matches) {
					newEntries.add(current);
				}
			}
			table.addEcmEntries(servId, ecmPid, newEntries);
			((ServiceBinding) oldKey).setService(((ServiceBinding) newKey).getService());
		}
	}
	
	/**
	 * Component-level counterpart of addEcmEntry: the same SimpleClone and ServiceBinding cases,
	 * registered under component PID pid of program servId, with the same CAT creation.
	 */
	private void addComponentEcmEntry(short servId, short pid, CloneableBase key) {
	
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		if (key instanceof SimpleClone) {
			Vector components = new Vector(1);
			ChannelInfo info = new ChannelInfo();
			info.setServiceId((short) 0x1FFF);
			info.setEnabled(true);
			components.add(info);
			table.addComponentEcmEntries(servId, pid, (short) 0x2600, components);
		}
		else if (key instanceof ServiceBinding) {
			ServiceBinding binding = (ServiceBinding) key;
			table.addComponentEcmEntries(servId, pid, binding.getService().getShortId(), binding.getChannels());
		}
		DescriptorTable descriptors = (DescriptorTable) table.getTable((byte) 1);
		if (descriptors == null) {
			descriptors = new DescriptorTable();
			descriptors.setPeriod(100);
			addTable(descriptors);
		}
	}
	
	/**
	 * Component-level counterpart of removeEcmEntry for component PID pid; the CAT stays in place.
	 */
	private void removeComponentEcmEntry(short servId, short pid, CloneableBase key) {

		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		if (key instanceof SimpleClone) {
			Vector components = new Vector(1);
			ChannelInfo info = new ChannelInfo();
			info.setServiceId((short) 0x1FFF);
			info.setEnabled(true);
			components.add(info);
			table.removeComponentEcmEntries(servId, pid, components);
		}
		else if (key instanceof ServiceBinding) {
			ServiceBinding binding = (ServiceBinding) key;
			table.removeComponentEcmEntries(servId, pid, binding.getChannels());
		}
	}
	
	/**
	 * Component-level counterpart of replaceEcmEntry: channels paired by getIndex are replaced in
	 * the cache under component PID pid and updated in place, unpaired old ones removed, unpaired
	 * new ones added under the old binding's service short id, and the old key takes the new
	 * service.
	 */
	private void replaceComponentEcmEntry(short servId, short pid, CloneableBase oldKey, CloneableBase newKey) {
	
		if (oldKey instanceof ServiceBinding
			&& newKey instanceof ServiceBinding) {

			short ecmPid = ((ServiceBinding) oldKey).getService().getShortId();
			ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
			Vector oldChannels = ((ServiceBinding) oldKey).getChannels();
			Vector newChannels = ((ServiceBinding) newKey).getChannels();
			Vector oldEntries = new Vector(0);
			for (Iterator i = oldChannels.iterator(); i.hasNext();) {
				ChannelInfo old = (ChannelInfo) i.next();
				boolean matches = false;
				for (Iterator j = newChannels.iterator(); j.hasNext();) {
					ChannelInfo current = (ChannelInfo) j.next();
					if (current.getIndex() == old.getIndex()) {
						table.replaceComponentEcmPid(servId, pid, current, old);
						old.copyFrom(current);
						matches = true;
						break;
					}
				}
				if (!matches) {
					oldEntries.add(old);
				}
			}
			table.removeComponentEcmEntries(servId, pid, oldEntries);
			Vector newEntries = new Vector(0);
			for (Iterator i = newChannels.iterator(); i.hasNext();) {
				ChannelInfo current = (ChannelInfo) i.next();
				boolean matches = false;
				for (Iterator j = oldChannels.iterator(); j.hasNext();) {
					ChannelInfo old = (ChannelInfo) j.next();
					if (current.getIndex() == old.getIndex()) {
						matches = true;
						break;
					}
				}
				if (!matches) {
					newEntries.add(current);
				}
			}
			table.addComponentEcmEntries(servId, pid, ecmPid, newEntries);
			((ServiceBinding) oldKey).setService(((ServiceBinding) newKey).getService());
		}
	}
	
	/**
	 * Removes every program-level and component-level ServiceBinding of program servId whose
	 * service equals the given one: their ECM entries leave the cache, then routes.removeBinding
	 * drops them from the routing table. The routing table for servId has to exist, as it is used
	 * without a null check. The program entry and its PMT state are then flagged active.
	 */
	private void detachServiceBinding(short servId, ServiceDescriptor service) {
	
		// remove affected ECMs from section tables
		RoutingTable routes = (RoutingTable) simulcryptServices.get(new Short(servId));
		for (Enumeration e = routes.getKeys(); e.hasMoreElements();) {
			CloneableBase key = (CloneableBase) e.nextElement();
			if (key instanceof ServiceBinding) {
				ServiceBinding binding = (ServiceBinding) key;
				if (binding.getService().equals(service)) {
					removeEcmEntry(servId, key);
				}
			}
		}
		for (Iterator k = routes.getServiceIds().iterator(); k.hasNext();) {
			Short pid = (Short) k.next();
			for (Iterator l = routes.getKeysForService(pid).iterator(); l.hasNext();) {
				CloneableBase key = (CloneableBase) l.next();
				if (key instanceof ServiceBinding) {
					ServiceBinding binding = (ServiceBinding) key;
					if (binding.getService().equals(service)) {
						removeComponentEcmEntry(servId, pid.shortValue(), key);
					}
				}
			}
		}
		// Runs after both loops, which still enumerate the bindings being removed.
		routes.removeBinding(service);
		// update PMT and dependencies
		MuxEntry entry = getServiceInfo(servId);
		// Marks the program as changed; getServiceInfo must find an entry for servId here.
		entry.setActive(true);
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		PmtTable pmt = (PmtTable) table.getTableByIdAndId((byte) 2, servId);
		if (pmt != null) {
			ServiceRef ref = getTableState(pmt);
			ref.setActive(true);
		}
	}
	
	/**
	 * Collects the ChannelInfo of every ServiceBinding, program-level and component-level, across
	 * all simulcrypt programs, keeping the first one seen for each service id. Two bindings
	 * listing service id 7 yield one element; the order follows the Hashtable's values.
	 */
	public final Vector getSimulcryptComponents() {
	
		Hashtable simulcryptComponents = new Hashtable(0);
		for (Enumeration i = simulcryptServices.elements(); i.hasMoreElements();) {
			RoutingTable routes = (RoutingTable) i.nextElement();
			for (Enumeration j = routes.getKeys(); j.hasMoreElements();) {
				CloneableBase key = (CloneableBase) j.nextElement();
				if (key instanceof ServiceBinding) {
					ServiceBinding binding = (ServiceBinding) key;
					for (Enumeration k = binding.getChannels().elements(); k.hasMoreElements();) {
						ChannelInfo info = (ChannelInfo) k.nextElement();
						if (!simulcryptComponents.containsKey(new Short(info.getServiceId()))) {
							simulcryptComponents.put(new Short(info.getServiceId()), info);
						}
					}
				}
			}
			for (Iterator j = routes.getServiceIds().iterator(); j.hasNext();) {
				Short pid = (Short) j.next();
				for (Iterator k = routes.getKeysForService(pid).iterator(); k.hasNext();) {
					CloneableBase key = (CloneableBase) k.next();
					if (key instanceof ServiceBinding) {
						ServiceBinding binding = (ServiceBinding) key;
						for (Enumeration l = binding.getChannels().elements(); l.hasMoreElements();) {
							ChannelInfo info = (ChannelInfo) l.nextElement();
							if (!simulcryptComponents.containsKey(new Short(info.getServiceId()))) {
								simulcryptComponents.put(new Short(info.getServiceId()), info);
							}
						}
					}
				}
			}
		}
		return new Vector(simulcryptComponents.values());
	}
	
	/**
	 * Stores the given map itself: clone passes a map it built, while copyFrom passes the source's
	 * map, so both objects then edit the same routes.
	 */
	public final void setEcmRoutes(Hashtable newRoutes) {
		ecmRoutes = newRoutes;
	}
	
	@Override
	public void setLabelAndEncoding(String newLabel, String newEncoding) {
		
		// The label goes to the base object and to tableHolder, so the output and its table holder
		// report the same name.
		super.setLabelAndEncoding(newLabel, newEncoding);
		tableHolder.setLabelAndEncoding(newLabel, newEncoding);
		// The output's name is one value: the description the lists show is the label.
		super.setDescription(newLabel, getEncoding());
	}
	
	/**
	 * The output's name under the name the lists and tables use: it sets the label, which Save
	 * writes and the device is sent.
	 */
	@Override
	public void setDescription(String newLabel, String newCharset) {
		setLabelAndEncoding(newLabel, newCharset);
	}
	
	/**
	 * Union of the hosts from getServiceOwners, getComponentOwners and getEcmOwners, in that
	 * order, with duplicates dropped by equals through Vector.contains; a host feeding both a
	 * program and a ghost component appears once.
	 */
	public final Vector getAllOwners() {
		
		Vector owners = new Vector(0);
		for (Enumeration i = getServiceOwners().elements(); i.hasMoreElements();) {
			EntryList owner = (EntryList) i.nextElement();
			if (!owners.contains(owner)) {
				owners.add(owner);
			}
		}
		for (Enumeration i = getComponentOwners().elements(); i.hasMoreElements();) {
			EntryList owner = (EntryList) i.nextElement();
			if (!owners.contains(owner)) {
				owners.add(owner);
			}
		}
		for (Enumeration i = getEcmOwners().elements(); i.hasMoreElements();) {
			EntryList owner = (EntryList) i.nextElement();
			if (!owners.contains(owner)) {
				owners.add(owner);
			}
		}
		return owners;
	}
	
	/**
	 * Distinct hosts (by equals) of the program entries in serviceInfos, in Hashtable order.
	 */
	public final Vector getServiceOwners() {
	
		Vector owners = new Vector(0);
		for (Enumeration i = serviceInfos.elements(); i.hasMoreElements();) {
			MuxEntry info = (MuxEntry) i.nextElement();
			EntryList owner = info.getHost();
			if (!owners.contains(owner)) {
				owners.add(owner);
			}
		}
		return owners;
	}
	
	/**
	 * Distinct hosts (by equals) of the ghost component entries in componentInfos.
	 */
	public final Vector getComponentOwners() {
	
		Vector owners = new Vector(0);
		for (Enumeration i = componentInfos.elements(); i.hasMoreElements();) {
			MuxEntry info = (MuxEntry) i.nextElement();
			EntryList owner = info.getHost();
			if (!owners.contains(owner)) {
				owners.add(owner);
			}
		}
		return owners;
	}
	
	/**
	 * Distinct hosts of table refs of type 2, the type addTableOfType and addTableWithOwner give
	 * together with a host; refs of other types are skipped.
	 */
	public final Vector getEcmOwners() {
	
		Vector owners = new Vector(0);
		for (Enumeration i = tableStates.elements(); i.hasMoreElements();) {
			ServiceRef ref = (ServiceRef) i.nextElement();
			if (ref.getType() == 2) {
				EntryList owner = ref.getHost();
				if (!owners.contains(owner)) {
					owners.add(owner);
				}
			}
		}
		return owners;
	}
	
	/**
	 * Builds a new host for each descriptor's route list from its first route's address and port,
	 * with mode 1 and a fresh ServiceTableCache owner; empty lists are skipped and hosts equal to
	 * one already built are dropped. Every call returns new objects, so they match stored hosts
	 * only through equals.
	 */
	public final Vector getRouteOwners() {
	
		Vector owners = new Vector(0);
		for (Iterator i = ecmRoutes.values().iterator(); i.hasNext();) {
			Vector routes = (Vector) i.next();
			if (routes.size() > 0) {
				ConnectionConfig first = (ConnectionConfig) routes.firstElement();
				AddressRange address = new AddressRange(first.getAddress(), first.getPort());
				address.setMode((byte) 1);
				EntryList owner = new EntryList(new ServiceTableCache(), address);
				boolean stored = false;
				for (Enumeration j = owners.elements(); j.hasMoreElements();) {
					EntryList check = (EntryList) j.nextElement();
					if (owner.equals(check)) {
						stored = true;
						break;
					}
				}
				if (!stored) {
					owners.add(owner);
				}
			}
		}
		return owners;
	}
	
	/**
	 * Binds tag to host only when the tag is free, so a second call for the same tag keeps the
	 * first host; setPeerHost is the variant that overwrites.
	 */
	public final void addSectionOwner(byte tag, EntryList host) {
		
		Byte key = new Byte(tag);
		if (!tableSections.containsKey(key)) {
			tableSections.put(key, host);
		}
	}
	
	/**
	 * Removing an unbound tag does nothing.
	 */
	public final void removeSectionOwner(byte tag) {
		
		Byte key = new Byte(tag);
		if (tableSections.containsKey(key)) {
			tableSections.remove(key);
		}
	}
	
	public final Vector getSectionTags() {

		Vector tags = new Vector(0);
		for (Enumeration i = tableSections.keys(); i.hasMoreElements();) {
			tags.add(i.nextElement());
		}
		return tags;
	}
	
	/**
	 * Tags whose host equals the given one; removeOwner and removeService use it to release a
	 * host's tags.
	 */
	public final Vector getSectionTagsFor(EntryList host) {

		Vector tags = new Vector(0);
		for (Enumeration i = tableSections.keys(); i.hasMoreElements();) {
			Byte tag = (Byte) i.nextElement();
			EntryList owner = (EntryList) tableSections.get(tag);
			if (owner.equals(host)) {
				tags.add(tag);
			}
		}
		return tags;
	}
	
	/**
	 * The host bound to tag, or null when none is.
	 */
	public final EntryList getSection(byte tag) {
		
		EntryList host = null;
		Byte key = new Byte(tag);
		if (tableSections.containsKey(key)) {
			host = (EntryList) tableSections.get(key);
		}
		return host;
	}
	
	public final byte getVersion() {
		return version;
	}
	
	public final void setVersion(byte newVersion) {
		version = newVersion;
	}
	
	/**
	 * Keyed by output service id; returns null for an unknown id.
	 */
	public final MuxEntry getServiceInfo(short pid) {
		
		return (MuxEntry) serviceInfos.get(new Short(pid));
	}
	
	public final void putServiceInfo(short servId, MuxEntry info) {
		
		serviceInfos.put(new Short(servId), info);
	}
	
	public final MuxEntry getComponentInfo(ChannelTiming timing) {
		
		return (MuxEntry) componentInfos.get(timing);
	}
	
	public final void putComponentInfo(ChannelTiming timing, MuxEntry info) {
		
		componentInfos.put(timing, info);
	}
	
	public final void removeComponentInfo(ChannelTiming timing) {
		
		componentInfos.remove(timing);
	}
	
	/**
	 * Imports every program and ghost component of an input host. Each program goes through
	 * addMultiplexService; each component PID becomes a ghost component keyed by that PID and
	 * timestamp 0, with an identity mapping, and is added as an EMM PID of the output. The output
	 * is then marked modified and the PAT, SDT and, if present, NIT states flagged active; PAT and
	 * SDT must already exist with refs, as their refs are used without a null check.
	 */
	public final void loadOwner(EntryList host) {
		
		ServiceTableCache tables = (ServiceTableCache) host.getOwner();
		// Only an empty cache is loaded from the host's first AddressRange (address and minimum
		// port), so an input imported twice is read once.
		if (tables.getTableCount() == 0) {
			AddressRange range = (AddressRange) host.getFirstEntry();
			LOGGER.debug("Searching Service Information tables from " + range.getAddress().getHostAddress() + ":" + range.getMinPort());
			tables.loadTables(range.getAddress(), range.getMinPort());
		}
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		for (Iterator i = tables.getServices().iterator(); i.hasNext();) {
			Multiplex entry = (Multiplex) i.next();
			addMultiplexService(host, entry);
		}
		for (Enumeration j = tables.getComponentPids().elements(); j.hasMoreElements();) {
			short pid = ((Short) j.nextElement()).shortValue();
			ChannelTiming key = new ChannelTiming();
			key.setChannelId(pid);
			key.setTimestamp(0);
			// Identity mapping: the ghost component keeps its input PID in the output, e.g. 0x0500
			// maps to 0x0500.
			Hashtable mapping = new Hashtable(0);
			mapping.put(new Short(pid), new Short(pid));
			MuxFilter filter = new MuxFilter(host, mapping);
			componentInfos.put(key, filter);
			table.addEmmPid(pid);
		}
		this.setModified(true);
		Table pat = table.getTable((byte) 0);
		ServiceRef ref = (ServiceRef) tableStates.get(pat);
		ref.setActive(true);
		Table sdt = table.getTable((byte) 0x42);
		ref = (ServiceRef) tableStates.get(sdt);
		ref.setActive(true);
		Table nit = table.getTable((byte) 0x40);
		if (nit != null) {
			ref = (ServiceRef) tableStates.get(nit);
			ref.setActive(true);
		}
	}
	
	/**
	 * Adds one input program to the output. Its service id is kept if free, else findFreePid picks
	 * the next free one, and the entry is renumbered before the cache sees it. The MuxFilter
	 * starts with an identity mapping over the stream PIDs, the PCR PID and the PMT PID: streams
	 * 101 and 102, PCR 101 and PMT 100 give {100, 101, 102}, each to itself. After
	 * cache.addService every PID the cache lists for the program is added to the mapping as an
	 * identity pair, and the PMT gets a type 0 state ref.
	 */
	public final void addMultiplexService(EntryList host, Multiplex entry) {
		
		short servId = entry.getServiceId();
		short newId = findFreePid(servId);
		entry.setServiceId(newId);
		ServiceTableCache cache = (ServiceTableCache) tableHolder.getOwner();
		Hashtable mapping = new Hashtable(0);
		for (Iterator i = entry.getStreams().iterator(); i.hasNext();) {
			ChannelKey key = (ChannelKey) i.next();
			mapping.put(new Short(key.getPid()), new Short(key.getPid()));
		}
		Short pcr = new Short(entry.getPcrPid());
		if (!mapping.containsKey(pcr)) {
			mapping.put(pcr, pcr);
		}
		mapping.put(new Short(entry.getPmtPid()), new Short(entry.getPmtPid()));
		MuxFilter source = new MuxFilter(host, servId, newId, mapping);
		serviceInfos.put(new Short(entry.getServiceId()), source);
		
		// The input's cache still knows the program by its original number servId, so the lookup
		// uses it; a missing PMT there throws NullPointerException on clone.
		PmtTable pmt = (PmtTable) ((ServiceTableCache) host.getOwner()).getTableByIdAndId((byte) 2, servId).clone();
		pmt.setProgramNumber(entry.getServiceId());
		cache.addService(entry, pmt);
		Vector pids = cache.getServicePids(entry.getServiceId());
		for (Enumeration i = pids.elements(); i.hasMoreElements();) {
			Short pid = (Short) i.nextElement();
			source.putMapping(pid.shortValue(), pid.shortValue());
		}
		ServiceRef ref = new ServiceRef((byte) 0);
		tableStates.put(pmt, ref);
	}

	/**
	 * Adds one placeholder program carrying a whole input, throwing LicenceException when the host
	 * already has one. The program comes from createServiceDescriptor with a free id from
	 * findFreeServiceId, and the MuxGroup recording the host is keyed by the program's service id.
	 * The cache creates the PMT, as addService gets null and the PMT is then read back and used;
	 * it gets an Orion descriptor and a type 0 state ref. PAT, SDT and NIT are then flagged as in
	 * loadOwner.
	 */
	public final void encapsulateInput(EntryList host) throws LicenceException {
		
		Multiplex service = findEncapsulatedService(host);
		if (service == null) {
			short servId = findFreeServiceId();
			service = createServiceDescriptor(servId);
			MuxGroup info = new MuxGroup(host, servId);
			serviceInfos.put(new Short(service.getServiceId()), info);
			ServiceTableCache cache = (ServiceTableCache) tableHolder.getOwner();
			cache.addService(service, null);
			PmtTable pmt = (PmtTable) cache.getTableByIdAndId((byte) 2, service.getServiceId());
			// The Orion descriptor carries servId as its port, the same id the MuxGroup and the
			// placeholder stream are built from.
			pmt.addProgramDescriptor(createOrionDescriptor(host, servId));
			ServiceRef ref = new ServiceRef((byte) 0);
			tableStates.put(pmt, ref);
			this.setModified(true);
			Table pat = cache.getTable((byte) 0);
			ref = (ServiceRef) tableStates.get(pat);
			ref.setActive(true);
			Table sdt = cache.getTable((byte) 0x42);
			ref = (ServiceRef) tableStates.get(sdt);
			ref.setActive(true);
			Table nit = cache.getTable((byte) 0x40);
			if (nit != null) {
				ref = (ServiceRef) tableStates.get(nit);
				ref.setActive(true);
			}
		}
		else {
			throw new LicenceException("This input is already encapsulated");
		}
	}
	
	/**
	 * Removes everything an input host contributed: its programs with their simulcrypt routing,
	 * PMT and state refs, its ghost components with their EMM PIDs, and its section tags.
	 */
	public final void removeOwner(EntryList owner) {
		
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		for (Enumeration i = serviceInfos.keys(); i.hasMoreElements();) {
			Short pid = (Short) i.nextElement();
			MuxEntry entry = (MuxEntry) serviceInfos.get(pid);
			if (entry.getHost().equals(owner)) {
				// updateSimulcryptService runs while the program's entry is still in serviceInfos,
				// because it flags that entry active and would fail on a missing one.
				RoutingTable routes = (RoutingTable) simulcryptServices.get(pid);
				if (routes != null) {
					updateSimulcryptService(pid.shortValue(), null);
				}
				serviceInfos.remove(pid);
				// The PMT is fetched before deleteService so the same object can key the removal
				// from tableStates.
				PmtTable pmt = (PmtTable) table.getTableByIdAndId((byte) 2, pid.shortValue());
				table.deleteService(pid.shortValue());
				tableStates.remove(pmt);
			}
		}
		for (Enumeration i = componentInfos.keys(); i.hasMoreElements();) {
			ChannelTiming key = (ChannelTiming) i.nextElement();
			MuxEntry info = (MuxEntry) componentInfos.get(key);
			if (info.getHost().equals(owner)) {
				componentInfos.remove(key);
				// A ghost component's key holds its output PID, the value the output lists as the
				// EMM PID.
				table.removeEmmPid(key.getChannelId());
			}
		}
		Vector tags = getSectionTagsFor(owner);
		for (Iterator i = tags.iterator(); i.hasNext();) {
			removeSectionOwner(((Byte) i.next()).byteValue());
		}
	}
	
	/**
	 * Returns the output program of the first MuxGroup whose host equals the given one, or null;
	 * the loop stops at the first match.
	 */
	public final Multiplex findEncapsulatedService(EntryList host) {

		Multiplex service = null;
		for (Enumeration j = serviceInfos.keys(); j.hasMoreElements() && service == null;) {
			Short pid = (Short) j.nextElement();
			MuxEntry entry = (MuxEntry) serviceInfos.get(pid);
			if (entry instanceof MuxGroup) {
				MuxGroup enc = (MuxGroup) entry;
				if (enc.getHost().equals(host)) {
					ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
					service = table.getService(pid.shortValue());
				}
			}
		}
		return service;
	}
	
	/**
	 * Drops the program's simulcrypt routing whatever its entry type, but deletes the program, its
	 * entry and its PMT state only when the entry is a MuxGroup; removeService handles MuxFilter
	 * programs.
	 */
	public final void removeServiceIfInput(short servId) {

		RoutingTable routes = (RoutingTable) simulcryptServices.get(new Short(servId));
		if (routes != null) {
			updateSimulcryptService(servId, null);
		}
		MuxEntry temp = (MuxEntry) serviceInfos.get(new Short(servId));
		if (temp instanceof MuxGroup) {
			serviceInfos.remove(new Short(servId));
			ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
			PmtTable pmt = (PmtTable) table.getTableByIdAndId((byte) 2, servId);
			table.deleteService(servId);
			tableStates.remove(pmt);
		}
	}
	
	/**
	 * Applies an edited placeholder program and moves everything keyed by its old id. The first
	 * stream's PID becomes the group's channel, the cache updates the program with a one-pair
	 * mapping from the old channel to it, the entry is re-keyed under the new service id and the
	 * Orion descriptor (tag 0x85) in the new PMT takes that PID as port. The service needs at
	 * least one stream, as firstElement throws on an empty list.
	 */
	public final void updateServiceFromMultiplex(short servId, Multiplex service) {

		// Routing is taken off under the old id first, which also removes its ECM entries from the
		// cache; the routing table object is kept in routes for re-adding below.
		RoutingTable routes = (RoutingTable) simulcryptServices.get(new Short(servId));
		if (routes != null) {
			updateSimulcryptService(servId, null);
		}
		MuxEntry temp = (MuxEntry) serviceInfos.get(new Short(servId));
		// Only a MuxGroup entry is changed past this point.
		if (temp instanceof MuxGroup) {
			MuxGroup enc = (MuxGroup) temp;
			short pid = ((ChannelKey) service.getStreams().firstElement()).getPid();
			Hashtable mapping = new Hashtable(0);
			mapping.put(enc.getChannel(), new Short(pid));
			enc.setChannel(pid);
			serviceInfos.remove(new Short(servId));
			serviceInfos.put(new Short(service.getServiceId()), enc);
			ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
			table.updateService(servId, service, mapping);
		
			PmtTable pmt = (PmtTable) table.getTableByIdAndId((byte) 2, service.getServiceId());
			OrionDescriptor old = (OrionDescriptor) pmt.getProgramDescriptors().find((byte) 0x85);
			if (old != null) {
				old.setPort(((ChannelKey) service.getStreams().firstElement()).getPid());
			}
			
			// Every program-level key is pointed at the single new stream PID, so a key listing
			// [300, 301] ends up with [310] when the first stream is 310, and the routing is
			// re-added under the new id. That id was taken out of simulcryptServices above unless
			// another program holds it, so updateSimulcryptService takes its add branch and
			// registers the ECM entries afresh.
			if (routes != null) {
				for (Enumeration e = routes.getKeys(); e.hasMoreElements();) {
					CloneableBase key = (CloneableBase) e.nextElement();
					Vector pids = new Vector(1);
					pids.add(new Short(((ChannelKey) service.getStreams().firstElement()).getPid()));
					routes.setServices(key, pids);
				}
				updateSimulcryptService(service.getServiceId(), routes);
			}
		}
	}
	
	/**
	 * Host of the entry for the program's service id; throws NullPointerException when the program
	 * has no entry.
	 */
	public final EntryList getOwnerOf(Multiplex service) {
		
		MuxEntry info = (MuxEntry) serviceInfos.get(new Short(service.getServiceId()));
		return info.getHost();
	}
	
	/**
	 * Cache programs whose entry host equals owner, MuxFilter and MuxGroup alike, in Hashtable
	 * order.
	 */
	public final Vector getServicesForOwner(EntryList owner) {
		
		Vector services = new Vector(0);
		for (Enumeration e = serviceInfos.keys(); e.hasMoreElements();) {
			Short serv = (Short) e.nextElement();
			MuxEntry info = (MuxEntry) serviceInfos.get(serv);
			if (info.getHost().equals(owner)) {
				ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
				Multiplex service = table.getService(serv.shortValue());
				services.add(service);
			}
		}
		return services;
	}
	
	/**
	 * Only MuxFilter programs whose host equals owner and whose channel equals pid; MuxGroup
	 * entries are skipped.
	 */
	public final Vector getServicesByOwnerChannel(EntryList owner, short pid) {
		
		Vector services = new Vector(0);
		for (Enumeration e = serviceInfos.keys(); e.hasMoreElements();) {
			Short servId = (Short) e.nextElement();
			MuxEntry temp = (MuxEntry) serviceInfos.get(servId);
			if (temp instanceof MuxFilter) {
				MuxFilter source = (MuxFilter) temp;
				if (source.getHost().equals(owner)
					&& source.getChannel() == pid) {
					ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
					Multiplex service = table.getService(servId.shortValue());
					services.add(service);
				}
			}
		}
		return services;
	}
	
	/**
	 * Removes an imported (MuxFilter) program: routing first, then its entry, the cache program
	 * and its PMT state. When no remaining program comes from the same host, that host's section
	 * tags are released too; its ghost components do not keep the tags. Simulcrypt routing is
	 * dropped for any entry type, but nothing else happens for a MuxGroup.
	 */
	public final void removeService(short servId) {

		RoutingTable routes = (RoutingTable) simulcryptServices.get(new Short(servId));
		if (routes != null) {
			updateSimulcryptService(servId, null);
		}
		MuxEntry temp = (MuxEntry) serviceInfos.get(new Short(servId));
		if (temp instanceof MuxFilter) {
			EntryList owner = temp.getHost();
			serviceInfos.remove(new Short(servId));
			ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
			PmtTable pmt = (PmtTable) table.getTableByIdAndId((byte) 2, servId);
			table.deleteService(servId);
			tableStates.remove(pmt);
			boolean empty = true;
			for (Enumeration e = serviceInfos.keys(); e.hasMoreElements();) {
				Short pid = (Short) e.nextElement();
				MuxEntry info = (MuxEntry) serviceInfos.get(pid);
				if (info.getHost().equals(owner)) {
					empty = false;
					break;
				}
			}
			if (empty) {
				Vector tags = getSectionTagsFor(owner);
				for (Iterator i = tags.iterator(); i.hasNext();) {
					removeSectionOwner(((Byte) i.next()).byteValue());
				}
			}
		}
	}
	
	/**
	 * Registers an entry for an existing output program, then adds each output PID of its mapping
	 * (the values) that the PMT does not already carry as a stream, PCR or PMT PID. With {200→300,
	 * 201→301}, stream 300 and PCR 0x1FFF, only 301 is added. The PMT must already exist.
	 */
	public final void addMuxFilterService(short servId, MuxFilter info) {
		
		putServiceInfo(servId, info);
		ServiceTableCache cache = (ServiceTableCache) tableHolder.getOwner();
		PmtTable pmt = (PmtTable) cache.getTableByIdAndId((byte) 2, servId);
		for (Enumeration i = info.getMapping().elements(); i.hasMoreElements();) {
			Short pid = (Short) i.nextElement();
			if (pmt.findStream(pid) == null
				&& pmt.getPcrPid() != pid.shortValue()
				&& pmt.getPmtPid() != pid.shortValue()) {
				cache.addServicePid(servId, pid.shortValue());
			}
		}
	}
	
	/**
	 * Re-points an imported program at a new input-to-output PID mapping and possibly a new
	 * service id. Routing PIDs are translated from output to input with findKeyByValue on the
	 * filter's current mapping, then from input to output through the new one; PIDs the new
	 * mapping lacks are dropped. With the old filter {100→500} and mapping {100→600}, route PID
	 * 500 becomes 600. The filter's own mapping is replaced only at the end, because every
	 * translation above needs the old one. Entries other than MuxFilter are left alone.
	 */
	public final void remapService(short servId, Multiplex service, Hashtable mapping, Vector members) {
		
		MuxEntry entry = (MuxEntry) serviceInfos.get(new Short(servId));
		if (entry instanceof MuxFilter) {
			MuxFilter filter = (MuxFilter) entry;
			RoutingTable routes = (RoutingTable) simulcryptServices.get(new Short(servId));
			
			if (routes != null) {
				for (Enumeration e = routes.getKeys(); e.hasMoreElements();) {
					CloneableBase key = (CloneableBase) e.nextElement();
					Vector pids = new Vector(0);
					for (Enumeration x = routes.servicesFor(key).elements(); x.hasMoreElements();) {
						Short pid = (Short) x.nextElement();
						pid = (Short) mapping.get(filter.findKeyByValue(pid));
						if (pid != null) {
							pids.add(pid);
						}
					}
					routes.setServices(key, pids);
				}
				// Component-level keys are copied out per PID first, so removing and re-adding
				// PIDs below does not change the lists being read.
				Hashtable pmtPids = new Hashtable(0);
				for (Iterator p = routes.getServiceIds().iterator(); p.hasNext();) {
					Short pid = (Short) p.next();
					Vector keys = new Vector(0);
					for (Enumeration x = routes.getKeysForService(pid).elements(); x.hasMoreElements();) {
						keys.add((CloneableBase) x.nextElement());
					}
					pmtPids.put(pid, keys);
				}
				for (Enumeration e = pmtPids.keys(); e.hasMoreElements();) {
					Short pid = (Short) e.nextElement();
					Short copy = (Short) mapping.get(filter.findKeyByValue(pid));
					Vector keys = (Vector) pmtPids.get(pid);
					routes.removeService(pid.shortValue());
					if (copy != null) {
						routes.setKeysForService(copy.shortValue(), keys);
					}
				}
			}
			
			ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
			Multiplex oldEntry = table.getService(servId);
			// Old output PID of each current stream to its new output PID, handed to updateService
			// with the new program; a stream whose input PID the new mapping lacks is left out.
			Hashtable newMapping = new Hashtable(0);
			for (Iterator i = oldEntry.getStreams().iterator(); i.hasNext();) {
				ChannelKey temp = (ChannelKey) i.next();
				Short pid = (Short) mapping.get(filter.findKeyByValue(temp.getPid()));
				if (pid != null) {
					newMapping.put(temp.getPid(), pid);
				}
			}
			table.updateService(servId, service, newMapping);

			filter.setMapping(mapping);
			filter.setMembers(members);
			serviceInfos.remove(new Short(servId));
			serviceInfos.put(new Short(service.getServiceId()), filter);
		}
	}
	
	/**
	 * Changes one PID from oldPid to newPid in program serviceId: every ServiceBinding channel
	 * naming oldPid is updated once over getKeys before the cache renames the service PID and once
	 * over getAllKeys before it renames the stream PID. The program's routing table must exist, as
	 * it is used without a null check.
	 */
	public final void renamePidInServices(short serviceId, short newPid, short oldPid) {
		
		RoutingTable table = (RoutingTable) simulcryptServices.get(new Short(serviceId));
		ServiceTableCache cache = (ServiceTableCache) tableHolder.getOwner();
		for (Enumeration e = table.getKeys(); e.hasMoreElements();) {
			CloneableBase key = (CloneableBase) e.nextElement();
			if (key instanceof ServiceBinding) {
				ServiceBinding binding = (ServiceBinding) key;
				Vector channels = binding.getChannels();
				for (Iterator i = channels.iterator(); i.hasNext();) {
					ChannelInfo channel = (ChannelInfo) i.next();
					if (channel.getServiceId() == oldPid) {
						channel.setServiceId(newPid);
					}
				}
			}
		}
		cache.renameService(serviceId, newPid, oldPid);
		for (Iterator i = table.getAllKeys().iterator(); i.hasNext();) {
			CloneableBase key = (CloneableBase) i.next();
			if (key instanceof ServiceBinding) {
				ServiceBinding binding = (ServiceBinding) key;
				Vector channels = binding.getChannels();
				for (Iterator j = channels.iterator(); j.hasNext();) {
					ChannelInfo channel = (ChannelInfo) j.next();
					if (channel.getServiceId() == oldPid) {
						channel.setServiceId(newPid);
					}
				}
			}
		}
		cache.renameStreamPid(serviceId, newPid, oldPid);
	}
	
	/**
	 * Null when the program has no routing.
	 */
	public final RoutingTable getSimulcryptService(short serviceId) {
		
		RoutingTable entry = null;
		Short pid = new Short(serviceId);
		if (simulcryptServices.containsKey(pid)) {
			entry = (RoutingTable) simulcryptServices.get(pid);
		}
		return entry;
	}

	/**
	 * Stores the routing table as given, without adding ECM entries, touching the SDT or flagging
	 * anything; updateSimulcryptService is the path that does those.
	 */
	public final void putSimulcryptService(short serviceId, RoutingTable routes) { 
		
		simulcryptServices.put(new Short(serviceId), routes);
	}
	
	/**
	 * Replaces, merges or, with null, removes a program's simulcrypt routing and keeps the cache
	 * in step. Null removes every program-level and component-level ECM entry and the routing,
	 * disables the program's SDT entry if there is an SDT, and drops the CAT once no routing and
	 * no ECM route remains. A new id stores the routing and adds all its entries; a known id takes
	 * the new descriptor and merges key by key. The program needs an entry in serviceInfos and,
	 * when an SDT exists, an SDT entry.
	 */
	public final void updateSimulcryptService(short serviceId, RoutingTable newRoutes) {
		
		Short pid = new Short(serviceId);
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		EntrySection sdt = (EntrySection) table.getTable((byte) 0x42);
		boolean updateSdt = false;
		if (newRoutes == null) {
			if (simulcryptServices.containsKey(pid)) {
				RoutingTable oldRoutes = (RoutingTable) simulcryptServices.get(pid);
				for (Enumeration e = oldRoutes.getKeys(); e.hasMoreElements();) {
					CloneableBase key = (CloneableBase) e.nextElement();
					removeEcmEntry(serviceId, key);
				}
				for (Iterator k = oldRoutes.getServiceIds().iterator(); k.hasNext();) {
					Short i = (Short) k.next();
					for (Iterator l = oldRoutes.getKeysForService(i).iterator(); l.hasNext();) {
						CloneableBase key = (CloneableBase) l.next();
						removeComponentEcmEntry(serviceId, i.shortValue(), key);
					}
				}
				simulcryptServices.remove(new Short(serviceId));
			}
			if (sdt != null) {
				TableEntry entry = sdt.findEntry(serviceId);
				// Remember whether the entry was enabled: the SDT needs flagging only when
				// disabling changes it.
				updateSdt = entry.isEnabled();
				entry.setEnabled(false);
			}
			if (simulcryptServices.size() == 0
				&& ecmRoutes.size() == 0) {
				DescriptorTable cat = (DescriptorTable) table.getTable((byte) 1);
				if (cat != null) {
					removeTable(cat);
				}
			}
		}
		else {
			if (!simulcryptServices.containsKey(pid)) {
				simulcryptServices.put(new Short(serviceId), newRoutes);
				for (Enumeration e = newRoutes.getKeys(); e.hasMoreElements();) {
					CloneableBase key = (CloneableBase) e.nextElement();
					addEcmEntry(serviceId, key);
				}
				for (Iterator k = newRoutes.getServiceIds().iterator(); k.hasNext();) {
					Short i = (Short) k.next();
					for (Iterator l = newRoutes.getKeysForService(i).iterator(); l.hasNext();) {
						CloneableBase key = (CloneableBase) l.next();
						addComponentEcmEntry(serviceId, i.shortValue(), key);
					}
				}
			}
			else {
				RoutingTable routes = (RoutingTable) simulcryptServices.get(pid);
				// The stored routing table object is kept and edited; newRoutes only supplies
				// values.
				routes.setDescriptor(newRoutes.getDescriptor());
				mergeRoutingTables(serviceId, newRoutes, routes);
				mergeSimulcryptComponents(serviceId, newRoutes, routes);
			}
			if (sdt != null) {
				TableEntry entry = sdt.findEntry(serviceId);
				// XOR is true only when the state flips: an enabled entry under a disabled
				// descriptor gives true and is then disabled, while equal states leave the SDT
				// unflagged.
				updateSdt = entry.isEnabled() ^ newRoutes.getDescriptor().isEnabled();
				entry.setEnabled(newRoutes.getDescriptor().isEnabled());
			}
		}
		setModified(true);
		MuxEntry temp = getServiceInfo(serviceId);
		temp.setActive(true);
		if (sdt != null) {
			if (updateSdt) {
				ServiceRef ref = getTableState(sdt);
				ref.setActive(true);
			}
		}
		PmtTable pmt = (PmtTable) table.getTableByIdAndId((byte) 2, serviceId);
		if (pmt != null) {
			ServiceRef ref = getTableState(pmt);
			ref.setActive(true);
		}
	}
	
	/**
	 * Merges the program-level keys of newRoutes into the stored routes. Keys pair when both are
	 * SimpleClone, or both ServiceBinding with equal services; the first fitting key wins. An old
	 * key without a partner loses its ECM entries and is dropped after the loop. A paired old key
	 * is updated in place through replaceEcmEntry, and its PID list becomes the old PIDs still
	 * present followed by the rest of the new list: old [10,11] and new [11,12] give [11,12]. New
	 * keys still unpaired are added with their own PID lists.
	 */
	private void mergeRoutingTables(short serviceId, RoutingTable newRoutes, RoutingTable routes) {
	
		Vector nullKeys = new Vector(0);
		for (Enumeration e = routes.getKeys(); e.hasMoreElements();) {
			CloneableBase oldKey = (CloneableBase) e.nextElement();
			boolean isCompatible = oldKey instanceof SimpleClone;
			CloneableBase newKey = null;
			for (Enumeration e2 = newRoutes.getKeys(); e2.hasMoreElements() && newKey == null;) {
				CloneableBase key = (CloneableBase) e2.nextElement();
				if (isCompatible) {
					if (key instanceof SimpleClone) {
						newKey = key;
					}
				}
				else {
					if (key instanceof ServiceBinding) {
						isCompatible = ((ServiceBinding) key).getService().equals(((ServiceBinding) oldKey).getService());
						if (isCompatible) {
							newKey = key;
						}
					}
				}
			}
			if (newKey == null) {
				removeEcmEntry(serviceId, oldKey);
				nullKeys.add(oldKey);
			}
			else {
				replaceEcmEntry(serviceId, oldKey, newKey);
				Vector oldPids = routes.servicesFor(oldKey);
				Vector newPids = newRoutes.servicesFor(newKey);
				Vector shared = new Vector(0);
				for (Iterator i = oldPids.iterator(); i.hasNext();) {
					Short pid = (Short) i.next();
					if (newPids.contains(pid)) {
						shared.add(pid);
					}
				}
				for (Iterator i = newPids.iterator(); i.hasNext();) {
					Short pid = (Short) i.next();
					if (!shared.contains(pid)) {
						shared.add(pid);
					}
				}
				routes.setServices(oldKey, shared);
			}
		}
		// Removed only now, once the enumeration of routes.getKeys above has finished.
		for (Iterator i = nullKeys.iterator(); i.hasNext();) {
			CloneableBase key = (CloneableBase) i.next();
			routes.removeKey(key);
		}
		// This pass pairs against routes as already trimmed, so a new key meets only the old keys
		// that were kept.
		for (Enumeration e = newRoutes.getKeys(); e.hasMoreElements();) {
			CloneableBase newKey = (CloneableBase) e.nextElement();
			boolean isCompatible = newKey instanceof SimpleClone;
			CloneableBase oldKey = null;
			for (Enumeration e2 = routes.getKeys(); e2.hasMoreElements() && oldKey == null;) {
				CloneableBase key = (CloneableBase) e2.nextElement();
				if (isCompatible) {
					if (key instanceof SimpleClone) {
						oldKey = key;
					}
				}
				else {
					if (key instanceof ServiceBinding) {
						isCompatible = ((ServiceBinding) key).getService().equals(((ServiceBinding) newKey).getService());
						if (isCompatible) {
							oldKey = key;
						}
					}
				}
			}
			if (oldKey == null) {
				addEcmEntry(serviceId, newKey);
				Vector newPids = newRoutes.servicesFor(newKey);
				routes.setServices(newKey, newPids);
			}
		}
	}
	
	/**
	 * Merges component-level keys, grouped by component PID. For a PID in both tables, keys pair
	 * as in mergeRoutingTables; paired keys are updated through replaceComponentEcmEntry and
	 * struck from newKeys, unpaired old ones are queued, and remaining new ones are added to the
	 * cache and the routes. Every key of a PID only in the old table is queued; queued keys are
	 * removed after the first loop, and PIDs only in the new table get all their keys added. With
	 * old PIDs {40,41} and new {41,42}, 40 loses its keys, 41 is merged and 42 is added.
	 */
	private void mergeSimulcryptComponents(short serviceId, RoutingTable newRoutes, RoutingTable routes) {
	
		Vector oldServices = routes.getServiceIds();
		Vector newServices = newRoutes.getServiceIds();
		Hashtable nullKeys = new Hashtable(0);
		for (Iterator j = oldServices.iterator(); j.hasNext();) {
			Short pid = (Short) j.next();
			if (newServices.contains(pid)) {
				Vector oldKeys = routes.getKeysForService(pid);
				Vector newKeys = newRoutes.getKeysForService(pid);
				Vector affected = new Vector(0);
				for (Iterator k = oldKeys.iterator(); k.hasNext();) {
					CloneableBase oldKey = (CloneableBase) k.next();
					boolean isCompatible = oldKey instanceof SimpleClone;
					CloneableBase newKey = null;
					for (Iterator k2 = newKeys.iterator(); k2.hasNext() && newKey == null;) {
						CloneableBase key = (CloneableBase) k2.next();
						if (isCompatible) {
							if (key instanceof SimpleClone) {
								newKey = key;
							}
						}
						else {
							if (key instanceof ServiceBinding) {
								isCompatible = ((ServiceBinding) key).getService().equals(((ServiceBinding) oldKey).getService());
								if (isCompatible) {
									newKey = key;
								}
							}
						}
					}
					if (newKey == null) {
						affected.add(oldKey);
					}
					else {
						replaceComponentEcmEntry(serviceId, pid.shortValue(), oldKey, newKey);
						// Struck so the loop below does not add this key a second time.
						newKeys.remove(newKey);
					}
				}
				if (affected.size() > 0) {
					nullKeys.put(pid, affected);
				}
				for (Iterator k = newKeys.iterator(); k.hasNext();) {
					CloneableBase key = (CloneableBase) k.next();
					addComponentEcmEntry(serviceId, pid.shortValue(), key);
					routes.addKeyToService(pid.shortValue(), key);
				}
			}
			else {
				// Copied so the queued list stays fixed while removeKeyFromService edits the
				// routing table.
				nullKeys.put(pid, new Vector(routes.getKeysForService(pid.shortValue())));
			}
		}
		Set keySet = nullKeys.keySet();
		for (Iterator i = keySet.iterator(); i.hasNext();) {
			Short pid = (Short) i.next();
			Vector affected = (Vector) nullKeys.get(pid);
			for (Iterator j = affected.iterator(); j.hasNext();) {
				CloneableBase key = (CloneableBase) j.next();
				removeComponentEcmEntry(serviceId, pid.shortValue(), key);
				routes.removeKeyFromService(pid.shortValue(), key);
			}
		}
		for (Iterator j = newServices.iterator(); j.hasNext();) {
			Short pid = (Short) j.next();
			if (!oldServices.contains(pid)) {
				Vector newKeys = newRoutes.getKeysForService(pid);
				for (Iterator k = newKeys.iterator(); k.hasNext();) {
					CloneableBase key = (CloneableBase) k.next();
					addComponentEcmEntry(serviceId, pid.shortValue(), key);
					routes.addKeyToService(pid.shortValue(), key);
				}
			}
		}
	}
	
	/**
	 * Reconciles the stored simulcrypt routing and ECM routes with a new configuration. A program
	 * keeps its routing only when its descriptor's service id is among the configuration's CA
	 * descriptors and the routing's first key fits the descriptor: an active descriptor needs a
	 * key that is not a ServiceBinding, an inactive one a key that is not a SimpleClone; otherwise
	 * the whole routing is removed. In a kept routing, bindings whose service no configured
	 * descriptor matches by isSameAs, or whose stored service has no components, are detached. ECM
	 * routes of descriptors the configuration lacks are removed, and the CAT goes once it is empty
	 * with no ECM routes and no active kept descriptor.
	 */
	public final void applySimulcryptConfig(SimulcryptConfig config) {
		
		Vector descriptors = new Vector(0);
		for (Iterator i = config.getServices().iterator(); i.hasNext();) {
			ServiceDescriptor temp = (ServiceDescriptor) i.next();
			descriptors.add(temp);
		}
		Vector caIds = new Vector(0);
		for (Enumeration e = config.getComponentEnumeration(); e.hasMoreElements();) {
			CaDescriptor temp = (CaDescriptor) e.nextElement();
			caIds.add(new Short(temp.getServiceId()));
		}
		boolean enabled = false;
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		for (Enumeration e = simulcryptServices.keys(); e.hasMoreElements();) {
			Short serviceId = (Short) e.nextElement();
			RoutingTable routes = (RoutingTable) simulcryptServices.get(serviceId);
			CaDescriptor ca = routes.getDescriptor();
			if (caIds.contains(ca.getServiceId())) {
				// The SDT entry follows the descriptor's enabled state, and the SDT is flagged
				// only when that state flips.
				EntrySection sdt = (EntrySection) table.getTable((byte) 0x42);
				if (sdt != null) {
					TableEntry entry = sdt.findEntry(serviceId.shortValue());
					boolean temp = entry.isEnabled();
					entry.setEnabled(ca.isEnabled());
					if (temp != entry.isEnabled()) {
						ServiceRef ref = getTableState(sdt);
						ref.setActive(true);
					}
				}
				// The first program-level key, or, when there is none, the first key of the first
				// component PID; a routing with neither throws here.
				Enumeration keys = routes.getKeys();
				CloneableBase check = null;
				if (keys.hasMoreElements()) {
					check = (CloneableBase) keys.nextElement();
				}
				else {
					check = (CloneableBase) routes.getKeysForService((Short) routes.getServiceIds().firstElement()).firstElement();
				}
				if ((!ca.isActive() || !(check instanceof ServiceBinding))
					&& (ca.isActive() || !(check instanceof SimpleClone))) {
					// compatible, try to remove the obsolete bindings
					enabled |= ca.isActive();
					keys = routes.getBindings();
					while (keys.hasMoreElements()) {
						ServiceDescriptor service = (ServiceDescriptor) keys.nextElement();
						boolean keeps = false;
						for (Enumeration e2 = descriptors.elements(); e2.hasMoreElements() && !keeps;) {
							ServiceDescriptor desc = (ServiceDescriptor) e2.nextElement();
							keeps = desc.isSameAs(service);
						}
						if (keeps && service.getComponents().size() != 0) {
							// still configured, keep it
						}
						else {
							// remove service that no longer exists
							detachServiceBinding(serviceId.shortValue(), service);
							// A routing left with no program-level key and no component PID is
							// removed entirely, which also disables its SDT entry.
							if (!routes.getKeys().hasMoreElements() && routes.getServiceIds().isEmpty()) {
								updateSimulcryptService(serviceId.shortValue(), null);
							}
						}
					}
				}
				else {
					updateSimulcryptService(serviceId.shortValue(), null);
				}
			}
			else {
				// no configured descriptor
				updateSimulcryptService(serviceId.shortValue(), null);
			}
		}
		// get rid of unbound ecm routes
		for (Enumeration e = ecmRoutes.keys(); e.hasMoreElements();) {
			ServiceDescriptor routeEntry = (ServiceDescriptor) e.nextElement();
			boolean keeps = false;
			for (Enumeration e2 = descriptors.elements(); e2.hasMoreElements() && !keeps;) {
				ServiceDescriptor desc = (ServiceDescriptor) e2.nextElement();
				keeps = desc.isSameAs(routeEntry);
			}
			if (!keeps) {
				table.removeCatEntries((Vector) ecmRoutes.get(routeEntry));
				ecmRoutes.remove(routeEntry);
			}
		}
		// enabled is set only from kept routings, so a configuration whose active descriptors were
		// all removed still lets an empty CAT go.
		if (ecmRoutes.size() == 0 && !enabled) {
			DescriptorTable cat = (DescriptorTable) table.getTable((byte) 1);
			if (cat != null && cat.getDescriptors().getTotalLength() == 0) {
				removeTable(cat);
			}
		}
	}
	
	/**
	 * Calls updateSimulcryptService with null for each program, removing ECM entries, disabling
	 * SDT entries and, in the last call, the CAT unless ECM routes remain.
	 */
	public final void removeAllSimulcryptServices() {
		
		for (Enumeration j = simulcryptServices.keys(); j.hasMoreElements();) {
			Short serviceId = (Short) j.nextElement();
			updateSimulcryptService(serviceId.shortValue(), null);
		}
	}
	
	/**
	 * One CaDescriptor per program with routing; programs sharing a descriptor give repeated
	 * elements.
	 */
	public final Vector getSimulcryptServiceIds() {
		
		Vector output = new Vector(0);
		for (Enumeration e = simulcryptServices.elements(); e.hasMoreElements();) {
			RoutingTable entry = (RoutingTable) e.nextElement();
			output.add(entry.getDescriptor());
		}
		return output;
	}
	
	/**
	 * Distinct (by equals) ChannelInfo of every ServiceBinding, program-level and component-level,
	 * in the programs whose descriptor equals the given one.
	 */
	public final Vector getEcmChannelsFor(CaDescriptor descriptor) {
	
		Vector channels = new Vector(0);
		for (Enumeration e = simulcryptServices.elements(); e.hasMoreElements();) {
			RoutingTable entry = (RoutingTable) e.nextElement();
			if (entry.getDescriptor().equals(descriptor)) {
				for (Enumeration keys = entry.getKeys(); keys.hasMoreElements();) {
					CloneableBase key = (CloneableBase) keys.nextElement();
					if (key instanceof ServiceBinding) {
						ServiceBinding bind = (ServiceBinding) key;
						for (Enumeration k = bind.getChannels().elements(); k.hasMoreElements();) {
							ChannelInfo info = (ChannelInfo) k.nextElement();
							if (!channels.contains(info)) {
								channels.add(info);
							}
						}
					}
				}
				for (Iterator k1 = entry.getServiceIds().iterator(); k1.hasNext();) {
					Short pid = (Short) k1.next();
					for (Iterator k2 = entry.getKeysForService(pid).iterator(); k2.hasNext();) {
						CloneableBase key = (CloneableBase) k2.next();
						if (key instanceof ServiceBinding) {
							ServiceBinding bind = (ServiceBinding) key;
							for (Enumeration k = bind.getChannels().elements(); k.hasMoreElements();) {
								ChannelInfo info = (ChannelInfo) k.nextElement();
								if (!channels.contains(info)) {
									channels.add(info);
								}
							}
						}
					}
				}
			}
		}
		return channels;
	}
	
	/**
	 * All routes of all descriptors in one Vector; nothing is deduplicated.
	 */
	public final Vector getAllEcmRoutes() {
		
		Vector routes = new Vector(0);
		for (Enumeration e = ecmRoutes.elements(); e.hasMoreElements();) {
			Vector elems = (Vector) e.nextElement();
			routes.addAll(elems);
		}
		return routes;
	}
	
	/**
	 * Appends one route under pid, creating its list on first use, and adds the route's audio PID
	 * to the cache as a CAT PID. No CAT table is created here.
	 */
	public final void addEcmRoute(ConnectionConfig entry, ServiceDescriptor pid) {
		
		Vector newRoutes = (Vector) ecmRoutes.get(pid);
		if (newRoutes == null) {
			newRoutes = new Vector(0);
			ecmRoutes.put(pid, newRoutes);
		}
		newRoutes.add(entry);
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		table.addCatPid(entry.getAudioPid());
	}
	
	/**
	 * Brings ecmRoutes and the cache's CAT entries in line with newRoutes. An empty map removes
	 * every CAT entry, adopts the map and removes the CAT when it has no descriptors left and no
	 * simulcrypt descriptor is active. Otherwise routes are matched per descriptor by id and
	 * service id: matched ones are updated in the cache and copied into the stored route,
	 * unmatched stored ones and every route of a descriptor newRoutes lacks are removed, and
	 * unmatched new ones are stored and added. With stored [A(id 1), B(id 2)] and new [A'(id 1),
	 * C(id 3)], A is updated from A', B removed and C added.
	 */
	public final void applyEcmRoutes(Hashtable newRoutes) {

		ServiceTableCache output = (ServiceTableCache) tableHolder.getOwner();
		DescriptorTable cat = (DescriptorTable) output.getTable((byte) 1);
		if (newRoutes.size() == 0) {
			output.removeCatEntries(getAllEcmRoutes());
			ecmRoutes = newRoutes;
			if (cat != null && cat.getDescriptors().getTotalLength() == 0) {
				boolean enabled = false;
				for (Enumeration e = simulcryptServices.elements(); e.hasMoreElements();) {
					RoutingTable routes = (RoutingTable) e.nextElement();
					enabled |= routes.getDescriptor().isActive();
				}
				if (!enabled) {
					removeTable(cat);
				}
			}
		}
		else {
			Vector oldRoutes;
			// Collects the routes to remove across all descriptors; removeCatEntries gets them in
			// one call below.
			Vector newSection = new Vector(0);
			Hashtable additions = new Hashtable(0);
			
			for (Enumeration e = newRoutes.keys(); e.hasMoreElements();) {
				ServiceDescriptor routeEntry = (ServiceDescriptor) e.nextElement();
				Vector routes = (Vector) newRoutes.get(routeEntry);
				if ((oldRoutes = (Vector) ecmRoutes.get(routeEntry)) != null) {
					for (Iterator k = oldRoutes.iterator(); k.hasNext();) {
						ConnectionConfig oldRoute = (ConnectionConfig) k.next();
						boolean stored = false;
						for (Iterator j = routes.iterator(); j.hasNext();) {
							ConnectionConfig newRoute = (ConnectionConfig) j.next();
							if (oldRoute.getId() == newRoute.getId()
									&& oldRoute.getServiceId() == newRoute.getServiceId()) {
								// A CAT is created on the first match whose new route is enabled,
								// before that route's entry is updated.
								if (cat == null
									&& newRoute.isEnabled()) {
									cat = new DescriptorTable();
									cat.setPeriod(100);
									addTable(cat);
								}
								stored = true;
								// The old audio PID is passed with the new route, before copyFrom
								// overwrites the stored route.
								output.updateCatEntry(routeEntry.getShortId(), newRoute, oldRoute.getAudioPid());
								oldRoute.copyFrom(newRoute);
								break;
							}
						}
						if (!stored) {
							newSection.add(oldRoute);
						}
					}
					// Unmatched stored routes leave the stored list here; their cache entries go
					// with the removal list below.
					oldRoutes.removeAll(newSection);
				}
				Vector additional = new Vector(0);
				for (Iterator k = routes.iterator(); k.hasNext();) {
					ConnectionConfig newRoute = (ConnectionConfig) k.next();
					boolean stored = false;
					// oldRoutes was assigned in the condition above for this descriptor and is
					// null when the descriptor had no stored list.
					if (oldRoutes != null) {
						for (Iterator j = oldRoutes.iterator(); j.hasNext();) {
							ConnectionConfig oldRoute = (ConnectionConfig) j.next();
							if (newRoute.getId() == oldRoute.getId()
									&& newRoute.getServiceId() == oldRoute.getServiceId()) {
								stored = true;
								break;
							}
						}
					}
					if (!stored) {
						additional.add(newRoute);
						Vector ecmValues = (Vector) ecmRoutes.get(routeEntry);
						if (ecmValues == null) {
							ecmValues = new Vector(0);
							ecmRoutes.put(routeEntry, ecmValues);
						}
						ecmValues.add(newRoute);
					}
				}
				if (additional.size() > 0) {
					additions.put(new Short(routeEntry.getShortId()), additional);
				}
			}
			// Descriptors absent from newRoutes lose all their routes, in the map and, below, in
			// the cache.
			for (Enumeration e = ecmRoutes.keys(); e.hasMoreElements();) {
				ServiceDescriptor oldEntry = (ServiceDescriptor) e.nextElement();
				if (!newRoutes.containsKey(oldEntry)) {
					newSection.addAll((Vector) ecmRoutes.get(oldEntry));
					ecmRoutes.remove(oldEntry);
				}
			}
			output.removeCatEntries(newSection);
			if (!additions.isEmpty()) {
				if (cat == null) {
					cat = new DescriptorTable();
					cat.setPeriod(100);
					addTable(cat);
				}
				for (Enumeration e = additions.keys(); e.hasMoreElements();) {
					Short temp = (Short) e.nextElement();
					output.addCatEntries(temp.shortValue(), (Vector) additions.get(temp));
				}
			}
		}
	}
	
	public final EntryList getTableHolder() {
		
		return tableHolder;
	}
	
	/**
	 * Adds one ghost component taking input PID oldKey's channel from host to output PID newKey's
	 * channel. The input cache gets the old PID as an EMM PID if it lists it nowhere, the output
	 * gets the new one, and a MuxFilter with that single pair is stored under newKey.
	 */
	public final void addComponentMapping(ChannelTiming oldKey, ChannelTiming newKey, EntryList host) {

		ServiceTableCache master = (ServiceTableCache) host.getOwner();
		Vector emmPids = master.getAllPids();
		if (!emmPids.contains(oldKey.getChannelId())) {
			master.addEmmPid(oldKey.getChannelId());
		}
		ServiceTableCache output = (ServiceTableCache) tableHolder.getOwner();
		output.addEmmPid(newKey.getChannelId());
		MuxFilter filter = new MuxFilter();
		filter.setHost(host);
		Hashtable mapping = new Hashtable(0);
		mapping.put(new Short(oldKey.getChannelId()), new Short(newKey.getChannelId()));
		filter.setMapping(mapping);
		putComponentInfo(newKey, filter);
	}
	
	/**
	 * Moves a ghost component to a new output PID. getComponentInfo(newKey) must find its filter,
	 * and oldKey's channel id must be an input PID in its mapping; the old output PID is swapped
	 * for the new one in the output's EMM PIDs and the mapping updated. With mapping {0x500→0x600}
	 * and newKey channel 0x610, EMM 0x600 becomes 0x610.
	 */
	public final void remapComponent(ChannelTiming oldKey, ChannelTiming newKey) {
		
		MuxFilter filter = (MuxFilter) getComponentInfo(newKey);
		Hashtable mapping = filter.getMapping();
		Short value = (Short) mapping.get(new Short(oldKey.getChannelId()));
		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		table.removeEmmPid(value.shortValue());
		table.addEmmPid(newKey.getChannelId());
		mapping.put(new Short(oldKey.getChannelId()), new Short(newKey.getChannelId()));
	}
	
	/**
	 * Copy of the ghost component keys; editing it leaves componentInfos alone.
	 */
	public final Vector getComponentKeys() {
		
		Vector internalKeys = new Vector(0);
		internalKeys.addAll(componentInfos.keySet());
		return internalKeys;
	}
	
	/**
	 * Keys of ghost components whose host equals the given one; every stored entry is cast to
	 * MuxFilter.
	 */
	public final Vector getComponentsOf(EntryList host) {
		
		Vector output = new Vector(0);
		for (Enumeration i = componentInfos.keys(); i.hasMoreElements();) {
			ChannelTiming key = (ChannelTiming) i.nextElement();
			MuxFilter source = (MuxFilter) componentInfos.get(key);
			if (source.getHost().equals(host)) {
				output.add(key);
			}
		}
		return output;
	}
	
	/**
	 * First ghost component from pool whose mapping has pid as an input PID, or null.
	 */
	public final ChannelTiming findComponentByChannel(EntryList pool, short pid) {
		
		ChannelTiming output = null;
		for (Enumeration i = componentInfos.keys(); i.hasMoreElements() && output == null;) {
			ChannelTiming key = (ChannelTiming) i.nextElement();
			MuxFilter source = (MuxFilter) componentInfos.get(key);
			if (source.getHost().equals(pool)) {
				Hashtable mapping = source.getMapping();
				if (mapping.containsKey(new Short(pid))) {
					output = key;
				}
			}
		}
		return output;
	}
	
	/**
	 * Drops the component's EMM PID, taken from the key's channel, and its entry.
	 */
	public final void removeComponent(ChannelTiming key) {
		
		ServiceTableCache output = (ServiceTableCache) tableHolder.getOwner();
		output.removeEmmPid(key.getChannelId());
		removeComponentInfo(key);
	}
	
	/**
	 * Adds the table to the cache with the given state ref, where addTable would make a type 0
	 * ref.
	 */
	public final void putTableState(Table table, ServiceRef ref) {
		
		ServiceTableCache output = (ServiceTableCache) tableHolder.getOwner();
		output.addTable(table);
		tableStates.put(table, ref);
	}
	
	/**
	 * Adds a table with a type 0 state ref. For a PMT, the PID of each conditional access
	 * descriptor (tag 0x09) is registered with the cache: program-level ones for the program,
	 * stream-level ones for that stream. A PMT with a program CA descriptor on PID 0x0600 and one
	 * on stream 101 with PID 0x0601 adds both.
	 */
	public final void addTable(Table table) {
		
		ServiceTableCache output = (ServiceTableCache) tableHolder.getOwner();
		output.addTable(table);
		ServiceRef ref = new ServiceRef((byte) 0);
		tableStates.put(table, ref);
		if (table instanceof PmtTable) {
			PmtTable pmt = (PmtTable) table;
			DescriptorList descriptors = pmt.getProgramDescriptors();
			for (Iterator i = descriptors.findAll((byte) 0x09).iterator(); i.hasNext();) {
				ConditionalAccessDescriptor descriptor = (ConditionalAccessDescriptor) i.next();
				output.addServicePid(pmt.getProgramNumber(), descriptor.getPid());
			}
			for (Iterator i = pmt.getStreams().iterator(); i.hasNext();) {
				Attribute stream = (Attribute) i.next();
				descriptors = stream.getDescriptors();
				for (Iterator j = descriptors.findAll((byte) 0x09).iterator(); j.hasNext();) {
					ConditionalAccessDescriptor descriptor = (ConditionalAccessDescriptor) j.next();
					output.addComponentPid(pmt.getProgramNumber(), stream.getId(), descriptor.getPid());
				}
			}
		}
	}
	
	/**
	 * Creates an empty table of the given type, adds it to the cache and gives it a type 2 ref
	 * bound to master, which getEcmOwners then reports. Types without a case add nothing.
	 */
	public final void addTableOfType(byte type, EntryList master) {
		
		Table table = null;
		switch (type) {
			case (byte) 0x70:
				table = new PaddingTable();
				break;
			case (byte) 0x71:
				table = new SpacerSection();
				break;
			case (byte) 0x73:
				table = new TotTable();
				break;
			case (byte) 0x77:
				table = new NullTable();
				break;
			case (byte) 0x7E:
				table = new TrailerTable();
				break;
			case (byte) 0x7F:
				table = new PlaceholderSection();
				break;
			case 0x03:
				table = new StuffingSection();
				break;
			case 0x4E:
				table = new IndexedTable();
				break;
			case 0x4A:
				table = new NetworkSection();
				break;
			case 0x40:
				// The 0x40 case is a PagedSection with period 100, the type updateLcns reads back
				// as the NIT.
				table = new PagedSection((short) 1);
				table.setPeriod(100);
				break;
			
			default:
				break;
		}
		if (table != null) {
			ServiceTableCache output = (ServiceTableCache) tableHolder.getOwner();
			output.addTable(table);
			ServiceRef ref = new ServiceRef((byte) 2, master);
			tableStates.put(table, ref);
		}
	}
	
	/**
	 * Adds a given table with a type 2 ref bound to master, as addTableOfType does for the tables
	 * it creates.
	 */
	public final void addTableWithOwner(Table table, EntryList master) {

		ServiceTableCache output = (ServiceTableCache) tableHolder.getOwner();
		output.addTable(table);
		ServiceRef ref = new ServiceRef((byte) 2, master);
		tableStates.put(table, ref);
	}
	
	/**
	 * Adds a table with a type 3 state ref.
	 */
	public final void addDisabledTable(Table table) {
		
		ServiceTableCache output = (ServiceTableCache) tableHolder.getOwner();
		output.addTable(table);
		ServiceRef ref = new ServiceRef((byte) 3);
		tableStates.put(table, ref);
	}
	
	/**
	 * Removes the table from the cache and its state ref; a table without a ref is just removed
	 * from the cache.
	 */
	public final void removeTable(Table table) {
		
		ServiceTableCache output = (ServiceTableCache) tableHolder.getOwner();
		output.removeTable(table);
		tableStates.remove(table);
	}
	
	public final ServiceRef getTableState(Table table) {
		
		return (ServiceRef) tableStates.get(table);
	}
	
	public final void updateEcmInfo(Vector ecms) {

		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		table.collectEcmInfo(ecms);
	}
	
	/**
	 * Brings programs in line with a network's logical channel list. The network is the one whose
	 * id equals the NIT's optional table id extension; for each pair in each channel list
	 * descriptor (tag 0x83) of each transport stream entry, the matching service is looked up by
	 * the pair's first value and the transport stream id. A pair whose first value, flag or second
	 * value differs takes the service's service id, encryption flag and PCR PID, and the NIT is
	 * flagged.
	 */
	public final void updateLcns(Vector channels) {

		ServiceTableCache output = (ServiceTableCache) tableHolder.getOwner();
		PagedSection section = (PagedSection) output.getTable((byte) 0x40);
		if (section != null) {
			NetworkTable channel = null;
			for (Iterator i = channels.iterator(); i.hasNext();) {
				NetworkTable current = (NetworkTable) i.next();
				if (current.getId() == section.getOptionalTableIdExtension().shortValue()) {
					channel = current;
					break;
				}
			}
			if (channel != null) {
				for (Iterator i = section.getServices().iterator(); i.hasNext();) {
					TransportStreamEntry item = (TransportStreamEntry) i.next();
					Vector descriptors = item.getDescriptors().findAll((byte) 0x83);
					for (Iterator j = descriptors.iterator(); j.hasNext();) {
						ChannelListDescriptor listDescriptor = (ChannelListDescriptor) j.next();
						for (Iterator k = listDescriptor.getEntries().iterator(); k.hasNext();) {
							ValuePair pair = (ValuePair) k.next();
							// An exception for one pair, such as a service that is not found, is
							// logged and the loop goes on with the next pair.
							try {
								ServiceEntry copy = channel.findService(pair.getFirstValue(), item.getTransportStreamId());
								boolean updated = pair.isFlag() == copy.isEncrypted();
								updated &= pair.getSecondValue() == copy.getPcrPid();
								updated &= pair.getFirstValue() == copy.getServiceId();
								if (!updated) {
									// refresh the channel list entry
									pair.setFirstValue(copy.getServiceId());
									pair.setFlag(copy.isEncrypted());
									pair.setSecondValue(copy.getPcrPid());
									ServiceRef ref = getTableState(section);
									ref.setActive(true);
								}
								
								updated = false;
								// The output program is looked up by the service's getPmtPid
								// value, and the same value keys its entry below.
								Multiplex service = output.getService(copy.getPmtPid());
								if (service.getServiceId() != copy.getServiceId()) {
									updated = true;
								}
								// Null-aware comparison: a null output name differs only from a
								// non-null new name.
								boolean nameOnly = service.getName() == null ? copy.getName() != null : !service.getName().equals(copy.getName());
								if (updated || nameOnly) {
									service.setServiceId(copy.getServiceId());
									service.setName(copy.getName(), copy.getNameCharset());
									
									// remapService keeps the filter's own mapping and members and
									// only re-keys the program under its new service id; other
									// entries go through updateServiceFromMultiplex.
									MuxEntry info = getServiceInfo(copy.getPmtPid());
									if (info instanceof MuxFilter) {
										MuxFilter filter = (MuxFilter) info;
										remapService(copy.getPmtPid(), service, filter.getMapping(), filter.getMembers());
									}
									else {
										updateServiceFromMultiplex(copy.getPmtPid(), service);
									}
									info.setActive(true);
									// A new service id changes the PAT, the PMT now under that id
									// and the SDT; a name alone changes only the SDT.
									if (updated) {
										Table pat = output.getTable((byte) 0);
										if (pat != null) {
											ServiceRef ref = getTableState(pat);
											ref.setActive(true);
										}
										pat = output.getTableByIdAndId((byte) 2, service.getServiceId());
										if (pat != null) {
											ServiceRef ref = getTableState(pat);
											ref.setActive(true);
										}
										Table sdt = output.getTable((byte) 0x42);
										if (sdt != null) {
											ServiceRef ref = getTableState(sdt);
											ref.setActive(true);
										}
									}
									else if (nameOnly) {
										Table pat = output.getTable((byte) 0x42);
										if (pat != null) {
											ServiceRef ref = getTableState(pat);
											ref.setActive(true);
										}
									}
								}
							} catch (Exception e) {
								LOGGER.error("Error updating service LCN information", e);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Removes PMTs whose identifier is not a cache service id, deletes cache services without an
	 * entry in serviceInfos, and throws LicenceException when there is no SDT. SDT entries without
	 * a PMT are removed; for a disabled entry the PMT is set to mode 9 and removeServicePid is
	 * called with the entry's id.
	 */
	public final void cleanupServices() throws LicenceException {

		ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
		Vector ids = table.getServiceIds();
		for (Enumeration e = table.getTableKeys(); e.hasMoreElements();) {
			Table pmt = (Table) e.nextElement();
			if (pmt.getType() == 2) {
				if (!ids.contains(pmt.getIdentifier())) {
					removeTable(pmt);
				}
			}
		}
		for (Iterator i = ids.iterator(); i.hasNext();) {
			Short servId = (Short) i.next();
			MuxEntry info = (MuxEntry) serviceInfos.get(servId);
			if (info == null) {
				RoutingTable routes = (RoutingTable) simulcryptServices.get(servId);
				if (routes != null) {
					updateSimulcryptService(servId.shortValue(), null);
				}
				PmtTable pmt = (PmtTable) table.getTableByIdAndId((byte) 2, servId.shortValue());
				table.deleteService(servId.shortValue());
				tableStates.remove(pmt);
			}
		}
		EntrySection sdt = (EntrySection) table.getTable((byte) 0x42);
		if (sdt == null) {
			throw new LicenceException(16842753, "SDT is missing");
		}
		for (Iterator i = sdt.listEntries().iterator(); i.hasNext();) {
			TableEntry entry = (TableEntry) i.next();
			PmtTable pmt = (PmtTable) table.getTableByIdAndId((byte) 2, entry.getId());
			if (pmt == null) {
				sdt.removeEntry(entry.getId());
			}
			else if (!entry.isEnabled() && simulcryptServices != null) {
				pmt.setMode((byte) 9);
				table.removeServicePid(entry.getId());
			}
		}
	}
	
	/**
	 * Builds the endpoint mapping for one simulcrypt device: every program-level and
	 * component-level PID of the programs whose descriptor record equals the device maps to that
	 * descriptor's service id, the first one winning for a PID. The result holds one
	 * EndpointMapping, or none when no PID was found. It runs from the device address, with
	 * getCsaVersion as port, to the receiver address and an EMM port: the first ServiceBinding's
	 * first channel port, or else the first port above the receiver's EMM base port that
	 * isPidInUse does not report, e.g. base 4000 with 4001 in use gives 4002.
	 */
	public final Vector buildSimulcryptOutputs(SimulcryptDevice device) {

		Vector output = new Vector(0);
		Hashtable pids = new Hashtable(0);
		int emmPort = 0;
		for (Enumeration e = simulcryptServices.keys(); e.hasMoreElements();) {
			Short serviceId = (Short) e.nextElement();
			RoutingTable routes = (RoutingTable) simulcryptServices.get(serviceId);
			if (routes.getDescriptor().getRecord().equals(device)) {
				Short ecmPid = new Short(routes.getDescriptor().getServiceId());

				for (Enumeration keys = routes.getKeys(); keys.hasMoreElements();) {
					CloneableBase key = (CloneableBase) keys.nextElement();
					if (key instanceof ServiceBinding && emmPort == 0) {
						ServiceBinding binding = (ServiceBinding) key;
						emmPort = ((ChannelInfo) binding.getChannels().firstElement()).getPort();
					}
					for (Iterator k1 = routes.servicesFor(key).iterator(); k1.hasNext();) {
						Short pid = (Short) k1.next();
						if (!pids.containsKey(pid)) {
							pids.put(pid, ecmPid);
						}
					}
				}
				for (Iterator k = routes.getServiceIds().iterator(); k.hasNext();) {
					Short pid = (Short) k.next();
					if (!pids.containsKey(pid)) {
						pids.put(pid, ecmPid);
					}
				}
			}
		}
		
		if (pids.size() != 0) {
			DeviceManager.getInstance();
			AbstractDevice d = DeviceManager.getCurrentDevice();
			IpmuxDevice receiver;
			// The current device is either the receiver itself or an OrionEncapsulatorDevice whose
			// device 1 is; any other type throws ClassCastException.
			if (d instanceof IpmuxDevice) {
				receiver = (IpmuxDevice) d;
			}
			else {
				receiver = (IpmuxDevice) ((OrionEncapsulatorDevice) d).getDevice(1);
			}
			if (emmPort == 0) {
				emmPort = receiver.getSimulcryptConfig().getEmmBasePort() + 1;
				while (receiver.isPidInUse(emmPort)) {
					emmPort++;
				}
			}
			InetSocketAddress from = new InetSocketAddress(device.getAddress(), device.getCsaVersion());
			InetSocketAddress to = new InetSocketAddress(receiver.getAddress(), emmPort);
			EndpointMapping mapping = new EndpointMapping(from, to);
			mapping.setMapping(pids);
			output.add(mapping);
		}
		return output;
	}
	
	/**
	 * Returns validate(true): null when all checks pass, otherwise the first problem as a message.
	 */
	@Override
	public final String getLabel() {
		
		return validate(true);
	}
	
	/**
	 * Returns the first problem found, or null. Checks run in order: a zero owner value (reported
	 * as the output bit rate), an AddressRange with a port but no address or an address but port
	 * 0, then for each ordered pair of distinct cache programs a shared service id and PID
	 * collisions, then each program against the cache's ECM PIDs and against the ghost components.
	 * With restrictive true, a PID shared by programs or components that take it from the same
	 * input PID is allowed.
	 */
	public String validate(boolean restrictive) {
		
		Priority owner = tableHolder.getOwner();
		if (owner.getValue() == 0) {
			return "Please, introduce a valid value for output Bit Rate.";
		}
		Vector entries = tableHolder.getEntries();
		for (Iterator i = entries.iterator(); i.hasNext();) {
			DataItem item = (DataItem) i.next();
			if (item instanceof AddressRange) {
				AddressRange range = (AddressRange) item;
				if (range.getAddress() == null) {
					// An AddressRange with no address and port 0 passes.
					if (range.getLowestPort() != 0) {
						return "Please, introduce a valid value for ip address.";
					}
				}
				else if (range.getLowestPort() == 0) {
					return "Please, introduce a valid value for output port.";
				}
			}
		}
		if (owner instanceof ServiceTableCache) {
			ServiceTableCache table = (ServiceTableCache) owner;
			Vector services = table.getServices();
			for (Iterator i1 = services.iterator(); i1.hasNext();) {
				Multiplex service1 = (Multiplex) i1.next();
				Vector services2 = table.getServices();
				for (Iterator i2 = services2.iterator(); i2.hasNext();) {
					Multiplex service2 = (Multiplex) i2.next();
					// equals keeps a program from being compared with itself.
					if (service1.equals(service2)) {
						continue;
					}
					if (service1.getServiceId() == service2.getServiceId()) {
						return "The program " + service1.getName() + " and the program " + service2.getName() + " have the same Output Program Number.";
					}
					try {
						checkPidCollisions(service1, service2, restrictive);
					}
					catch (Exception e) {
						return e.getMessage();
					}
				}
				Vector pids = table.getEcmPids();
				for (Enumeration e2 = pids.elements(); e2.hasMoreElements();) {
					short pid = ((Short) e2.nextElement()).shortValue();
					try {
						checkEmmCollision(service1, pid);
					}
					catch (Exception e) {
						return e.getMessage();
					}
				}
				
				pids = getComponentKeys();
				for (Enumeration e3 = pids.elements(); e3.hasMoreElements();) {
					ChannelTiming item = (ChannelTiming) e3.nextElement();
					try {
						checkGhostCollision(service1, item, restrictive);
					}
					catch (Exception e) {
						return e.getMessage();
					}
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Throws with a message when two programs' PIDs clash, each side's PIDs being its stream PIDs
	 * plus its PCR PID. It fails on equal PMT PIDs, on service1's PMT PID among service2's PIDs,
	 * and, skipping 0x1FFF on service1's side, on a service1 PID equal to service2's PMT PID or
	 * shared with service2. In restrictive mode a shared PID passes when both programs have the
	 * same host object and both filters map it back to the same input PID: two programs of one
	 * input both passing input 300 as output 300 do not clash.
	 */
	private void checkPidCollisions(Multiplex service1, Multiplex service2, boolean restrictive) throws Exception {

		short pmt1 = service1.getPmtPid();
		short pmt2 = service2.getPmtPid();
		
		Vector pids1 = new Vector(0);
		Vector pids2 = new Vector(0);

		for (Iterator i = service1.getStreams().iterator(); i.hasNext();) {
			ChannelKey temp = (ChannelKey) i.next();
			pids1.add(new Short(temp.getPid()));
		}
		Short pcr1 = new Short(service1.getPcrPid());
		if (!pids1.contains(pcr1)) {
			pids1.add(pcr1);
		}
		for (Iterator i = service2.getStreams().iterator(); i.hasNext();) {
			ChannelKey temp = (ChannelKey) i.next();
			pids2.add(new Short(temp.getPid()));
		}
		Short pcr2 = new Short(service2.getPcrPid());
		if (!pids2.contains(pcr2)) {
			pids2.add(pcr2);
		}
		
		if (pmt1 == pmt2) {
			throw new Exception("The program " + service1.getName() + " and the program " + service2.getName() + " have the same PMT PID");
		}
		for (Enumeration e = pids2.elements(); e.hasMoreElements();) {
			short temp = ((Short) e.nextElement()).shortValue();
			if (pmt1 == temp) {
				throw new Exception("The PMT PID of the program " + service1.getName() + " has the same value as other PID in program " + service2.getName() + ".");
			}
		}
		
		MuxEntry info1 = getServiceInfo(service1.getServiceId());
		MuxEntry info2 = getServiceInfo(service2.getServiceId());
		for (Enumeration e1 = pids1.elements(); e1.hasMoreElements();) {
			short pid = ((Short) e1.nextElement()).shortValue();
			if (pid == 0x1fff) {
				continue;
			}
			if (pid == pmt2) {
				throw new Exception("The PMT PID of the program " + service2.getName() + " has the same value as other PID in program " + service1.getName() + ".");
			}
			for (Enumeration e2 = pids2.elements(); e2.hasMoreElements();) {
				short pid2 = ((Short) e2.nextElement()).shortValue();
				if (pid == pid2) {
					boolean repeats = true;
					
					// Hosts are compared by identity here, not by equals.
					if (restrictive
						&& info1.getHost() == info2.getHost()) {
						short temp1 = -1;
						short temp2 = -1;
							
						if (info1 instanceof MuxFilter) {
							MuxFilter source1 = (MuxFilter) info1;
							temp1 = source1.findKeyByValue(pid);
						}
						if (info2 instanceof MuxFilter) {
							MuxFilter source2 = (MuxFilter) info2;
							temp2 = source2.findKeyByValue(pid2);
						}
						// -1 is what a non-MuxFilter entry keeps, so such an entry never passes
						// this test.
						if (temp1 == temp2
							&& temp1 != -1) {
							repeats = false;
						}
					}
					if (repeats) {
						throw new Exception("There are collision pids between " + service1.getName() + " and " + service2.getName());
					}
				}
			}
		}
	}
	
	/**
	 * Throws when pid equals the program's PMT PID or any of its stream or PCR PIDs; the null PID
	 * is not skipped here.
	 */
	private static void checkEmmCollision(Multiplex service, short pid) throws Exception {
		
		short pmt1 = service.getPmtPid();
		Vector pids1 = new Vector(0);
		for (Iterator i = service.getStreams().iterator(); i.hasNext();) {
			ChannelKey temp = (ChannelKey) i.next();
			pids1.add(new Short(temp.getPid()));
		}
		Short pcr1 = new Short(service.getPcrPid());
		if (!pids1.contains(pcr1)) {
			pids1.add(pcr1);
		}
		if (pid == pmt1) {
			throw new Exception("The PMT PID of the program " + service.getName() + " has the same value as an EMM.");
		}
		for (Enumeration e2 = pids1.elements(); e2.hasMoreElements();) {
			short pid2 = ((Short) e2.nextElement()).shortValue();
			if (pid == pid2) {
				throw new Exception("There are collision pids between " + service.getName() + " and an EMM");
			}
		}
	}
	
	/**
	 * Throws when a ghost component's output PID equals the program's PMT PID or one of its stream
	 * or PCR PIDs. In restrictive mode a shared PID passes when the program's filter and the
	 * component's filter map it back to the same input PID; a program entry that is not a
	 * MuxFilter keeps -1 and passes only if the component's lookup also returns -1. Unlike
	 * checkPidCollisions, the hosts are not compared. The message names the component input's
	 * address and minimum port from its first entry, which must be an AddressRange.
	 */
	private void checkGhostCollision(Multiplex service, ChannelTiming timing, boolean restrictive) throws Exception {
	
		short pmt1 = service.getPmtPid();
		Vector pids1 = new Vector(0);
		for (Iterator i = service.getStreams().iterator(); i.hasNext();) {
			ChannelKey temp = (ChannelKey) i.next();
			pids1.add(new Short(temp.getPid()));
		}
		Short pcr1 = new Short(service.getPcrPid());
		if (!pids1.contains(pcr1)) {
			pids1.add(pcr1);
		}
		if (pmt1 == timing.getChannelId()) {
			throw new Exception("The PMT PID of the program " + service.getName() + " has the same value as a Ghost Component.");
		}
		
		MuxEntry serviceInfo = getServiceInfo(service.getServiceId());
		MuxEntry timingInfo = getComponentInfo(timing);
		for (Enumeration e1 = pids1.elements(); e1.hasMoreElements();) {
			short pid = ((Short) e1.nextElement()).shortValue();
			if (pid == timing.getChannelId()) {
				boolean repeats = true;
				
				if (restrictive) {
					short temp1 = -1;
					short temp2 = -1;
						
					if (serviceInfo instanceof MuxFilter) {
						MuxFilter source1 = (MuxFilter) serviceInfo;
						temp1 = source1.findKeyByValue(pid);
					}
					MuxFilter source2 = (MuxFilter) timingInfo;
					temp2 = source2.findKeyByValue(pid);
					if (temp1 == temp2) {
						repeats = false;
					}
				}
				if (repeats) {
					EntryList temp = timingInfo.getHost();
					AddressRange range = (AddressRange) temp.getFirstEntry();
					throw new Exception("There are collision pids between " + service.getName() + " and some ghost components of the input " + range.getAddress().getHostAddress() + ":" + range.getMinPort() + ".");
				}
			}
		}
	}

	/**
	 * Builds a copy that shares no map with this one: the table holder, program and component
	 * entries, component keys, state refs, routing tables and routes are cloned, while the ECM
	 * route descriptor keys and the section hosts are the same objects. tableStates keys are
	 * looked up again in the cloned cache by table id and identifier, so each ref sits on the
	 * copy's own Table; a table missing there would make Hashtable.put throw on the null key.
	 */
	@Override
	public VegaMuxService clone() {
		VegaMuxService server = new VegaMuxService();
		
		server.setId(id);
		server.setLabelAndEncoding(label, encoding);
		server.setEnabled(enabled, (byte) 2);
		// the copy keeps the output's status (setEnabled gives it the flag's): one not built yet
		// stays so, a running one running
		server.setStatus(status, (byte) 2);
		server.setModified(modified);
		
		// Cloned before tableStates is rebuilt, which reads the copy's cache.
		server.tableHolder = tableHolder.clone();

		Hashtable temp = new Hashtable(0);
		for (Enumeration e = serviceInfos.keys(); e.hasMoreElements();) {
			Short servId = (Short) e.nextElement();
			MuxEntry info = (MuxEntry) serviceInfos.get(servId);
			temp.put(servId, info.clone());
		}
		server.serviceInfos = temp;
		
		temp = new Hashtable(0);
		for (Enumeration e = componentInfos.keys(); e.hasMoreElements();) {
			ChannelTiming timing = (ChannelTiming) e.nextElement();
			MuxEntry info = (MuxEntry) componentInfos.get(timing);
			temp.put(timing.clone(), info.clone());
		}
		server.componentInfos = temp;
		
		ServiceTableCache cache = (ServiceTableCache) server.getTableHolder().getOwner();
		temp = new Hashtable(0);
		for (Enumeration e = tableStates.keys(); e.hasMoreElements();) {
			Table key = (Table) e.nextElement();
			ServiceRef ref = (ServiceRef) tableStates.get(key);
			temp.put(cache.getTableByIdAndId(key.getTableId(), key.getIdentifier()), ref.clone());
		}
		server.tableStates = temp;
		
		temp = new Hashtable(0);
		for (Enumeration e = simulcryptServices.keys(); e.hasMoreElements();) {
			Short servId = (Short) e.nextElement();
			RoutingTable routes = (RoutingTable) simulcryptServices.get(servId);
			temp.put(servId, routes.clone());
		}
		server.simulcryptServices = temp;
		
		temp = new Hashtable(0);
		for (Enumeration e = ecmRoutes.keys(); e.hasMoreElements();) {
			ServiceDescriptor servId = (ServiceDescriptor) e.nextElement();
			Vector routes = (Vector) ecmRoutes.get(servId);
			Vector cached = new Vector(0);
			for (Enumeration e2 = routes.elements(); e2.hasMoreElements();) {
				ConnectionConfig config = (ConnectionConfig) e2.nextElement();
				cached.add(config.clone());
			}
			temp.put(servId, cached);
		}
		server.setEcmRoutes(temp);
		for (Enumeration e = tableSections.keys(); e.hasMoreElements();) {
			Byte key = (Byte) e.nextElement();
			EntryList host = (EntryList) tableSections.get(key);
			server.addSectionOwner(key.byteValue(), host);
		}
		server.setVersion(version);
		return server;
	}
	
	/**
	 * Adopts another output's state after recording what differs. updateChangeFlags runs first,
	 * while this object still holds the old maps, and sets flags on server's parts; then this
	 * object takes server's maps, table holder and section map by reference, so from then on both
	 * objects edit the same data.
	 */
	public final void copyFrom(VegaMuxService server) {
		
		updateChangeFlags(server);
		
		setId(server.getId());
		setLabelAndEncoding(server.getLabelAndEncoding(), server.getEncoding());
		setEnabled(server.isEnabled(), (byte) 2);
		setStatus(server.getStatus(), (byte) 2);
		setModified(server.isModified());
		serviceInfos = server.serviceInfos;
		componentInfos = server.componentInfos;
		tableStates = server.tableStates;
		simulcryptServices = server.simulcryptServices;
		setEcmRoutes(server.ecmRoutes);
		tableHolder = server.getTableHolder();
		tableSections = server.tableSections;
		setVersion(server.getVersion());
	}
	
	/**
	 * Runs the four comparisons of this old state against server's new one: holder, programs,
	 * table states, ghost components. Each writes its result onto server's objects.
	 */
	private void updateChangeFlags(VegaMuxService server) {
		
		checkTableChanges(server);
		checkServiceChanges(server);
		checkTableStates(server);
		checkComponentChanges(server);
	}
	
	/**
	 * Sets server's holder enabled flag to whether the holder changed: a different label, entry
	 * count or owner value, or an old entry with no equal among the new ones. Entries are matched
	 * by equals regardless of order, so [A, B] against [B, A] counts as unchanged. An old holder
	 * already enabled keeps the new one enabled.
	 */
	private void checkTableChanges(VegaMuxService server) {
		
		EntryList table = server.getTableHolder();
		boolean changed = !tableHolder.getLabel().equals(table.getLabel());
		Vector original = tableHolder.getEntries();
		Vector items = table.getEntries();
		
		if (original.size() == items.size()) {
			for (Iterator i = original.iterator(); i.hasNext();) {
				DataItem temp = (DataItem) i.next();
				boolean found = false;
				for (Enumeration e = items.elements(); e.hasMoreElements() && !found;) {
					found = temp.equals((DataItem) e.nextElement());
				}
				if (!found) {
					changed = true;
				}
			}
		}
		else {
			changed = true;
		}
		changed |= tableHolder.getOwner().getValue() != table.getOwner().getValue();
		changed |= tableHolder.isEnabled();
		server.getTableHolder().setEnabled(changed);
	}
	
	/**
	 * For each old program id, decides whether server's program changed: a missing entry, a
	 * non-equivalent entry, an unequal cache program, an old entry already active, or routing
	 * added, removed or unequal. A present entry gets that result as its active flag. When the id
	 * is gone, a server entry is flagged instead: the first MuxFilter with the old filter's
	 * priority, or the first MuxGroup with the same items in any order, duplicates ignored.
	 * Programs only in server are not visited.
	 */
	private void checkServiceChanges(VegaMuxService server) {
		
		Set keys = serviceInfos.keySet();
		for (Iterator i = keys.iterator(); i.hasNext();) {
			Short servId = (Short) i.next();
			MuxEntry original = (MuxEntry) serviceInfos.get(servId);
			MuxEntry candidate = server.getServiceInfo(servId);
			boolean changed = false;
			if (candidate == null) {
				changed = true;
			}
			else {
				changed |= !original.isEquivalent(candidate);
				ServiceTableCache table = (ServiceTableCache) tableHolder.getOwner();
				Multiplex multiplex = table.getService(servId);
				table = (ServiceTableCache) server.getTableHolder().getOwner();
				Multiplex other = table.getService(servId);
				changed |= !multiplex.equals(other);
				changed |= original.isActive();
			}
			RoutingTable routes = (RoutingTable) simulcryptServices.get(servId);
			RoutingTable other = server.getSimulcryptService(servId);
			if (routes != null
				&& other != null) {
				changed |= !routes.equals(other);
			}
			else if ((routes != null && other == null)
					|| (routes == null && other != null)) {
				changed = true;
			}
			if (candidate == null) {
				if (original instanceof MuxFilter) {
					MuxFilter filter = (MuxFilter) original;
					byte priority = filter.getPriority();
					for (Iterator j = server.serviceInfos.values().iterator(); j.hasNext();) {
						Object temp = j.next();
						if (temp instanceof MuxFilter) {
							MuxFilter spare = (MuxFilter) temp;
							if (priority == spare.getPriority()) {
								spare.setActive(true);
								break;
							}
						}
					}
				}
				else if (original instanceof MuxGroup) {
					MuxGroup group = (MuxGroup) original;
					Vector items = group.getItems();
					for (Iterator j = server.serviceInfos.values().iterator(); j.hasNext();) {
						Object temp = j.next();
						if (temp instanceof MuxGroup) {
							MuxGroup spare = (MuxGroup) temp;
							Vector items2 = spare.getItems();
							if (items.containsAll(items2)
								&& items2.containsAll(items)) {
								spare.setActive(true);
								break;
							}
						}
					}
				}
			}
			else {
				candidate.setActive(changed);
			}
		}
	}
	
	/**
	 * Tables with identifier -1 are matched by type alone. A matched table counts as changed when
	 * its serialized sections, version, max size, PID or ref differ. A serialization failure
	 * leaves the candidate's flag as it was. An unmatched table flags the first server ref with
	 * the same version.
	 */
	private void checkTableStates(VegaMuxService server) {
		
		ServiceTableCache table = (ServiceTableCache) server.getTableHolder().getOwner();
		Set keys = tableStates.keySet();
		for (Iterator i = keys.iterator(); i.hasNext();) {
			Table original = (Table) i.next();
			ServiceRef ref = (ServiceRef) tableStates.get(original);
			Table other = null;
			if (original.getIdentifier() == -1) {
				other = table.getTable(original.getTableId());
			}
			else {
				other = table.getTableByIdAndId(original.getTableId(), original.getIdentifier());
			}
			if (other == null) {
				for (Iterator j = server.tableStates.keySet().iterator(); j.hasNext();) {
					Table entry = (Table) j.next();
					ServiceRef candidate = server.getTableState(entry);
					if (candidate.getVersion() == ref.getVersion()) {
						candidate.setActive(true);
						break;
					}
				}
			}
			else {
				try {
					ByteArrayOutputStream sections1 = new ByteArrayOutputStream();
					for (Iterator j = original.getNested().iterator(); j.hasNext();) {
						SectionPacket temp = (SectionPacket) j.next();
						sections1.write(temp.toBytes());
					}
					ByteArrayOutputStream sections2 = new ByteArrayOutputStream();
					for (Iterator j = other.getNested().iterator(); j.hasNext();) {
						SectionPacket temp = (SectionPacket) j.next();
						sections2.write(temp.toBytes());
					}
					// Sections are compared as one concatenated byte stream, so the same bytes
					// split into different sections count as equal.
					boolean changed = !Arrays.equals(sections1.toByteArray(), sections2.toByteArray());
					changed |= original.getVersionNumber() != other.getVersionNumber();
					
					changed |= original.getMaxSize() != other.getMaxSize();
					changed |= original.getPid() != other.getPid();
					ServiceRef candidate = server.getTableState(other);
					changed |= !ref.isEquivalent(candidate);
					// An old table already flagged active keeps its copy flagged even when nothing
					// differs.
					candidate.setActive(changed || ref.isActive());
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Matches each old ghost component to server's by host and the first input PID of its mapping,
	 * and flags the match active when its filter is not equivalent, its timestamp differs or the
	 * old one was already active. Unmatched components flag nothing, and an old filter with an
	 * empty mapping throws NoSuchElementException.
	 */
	private void checkComponentChanges(VegaMuxService server) {
		
		Set keys = componentInfos.keySet();
		for (Iterator i = keys.iterator(); i.hasNext();) {
			ChannelTiming original = (ChannelTiming) i.next();
			MuxFilter source = (MuxFilter) componentInfos.get(original);
			Short pid = (Short) source.getMapping().keys().nextElement();
			ChannelTiming candidate = server.findComponentByChannel(source.getHost(), pid.shortValue());
			if (candidate != null) {
				MuxFilter source2 = (MuxFilter) server.getComponentInfo(candidate);
				boolean changed = !source.isEquivalent(source2);
				changed |= original.getTimestamp() != candidate.getTimestamp();
				source2.setActive(changed || source.isActive());
			}
		}
	}

	/*
	 * The names below are the ones the device, action and panel classes use for the operations
	 * above.
	 */

	/** Imports an input, as loadOwner. */
	public final void addInput(EntryList host) {
		loadOwner(host);
	}

	/** Encapsulates an input, as encapsulateInput. */
	public final void addService(EntryList host) throws LicenceException {
		encapsulateInput(host);
	}

	/**
	 * Alias of findEncapsulatedService: the host's placeholder program, or null.
	 */
	public final Multiplex findServiceFor(EntryList host) {
		return findEncapsulatedService(host);
	}

	/**
	 * Alias of putSimulcryptService: stores the routing without adding ECM entries.
	 */
	public final void setSimulcryptService(short serviceId, RoutingTable routes) {
		putSimulcryptService(serviceId, routes);
	}

	/**
	 * Alias of applySimulcryptConfig.
	 */
	public final void setSimulcryptConfig(SimulcryptConfig config) {
		applySimulcryptConfig(config);
	}

	/**
	 * Also applySimulcryptConfig, so routing and ECM routes the configuration lacks are removed
	 * rather than kept beside it.
	 */
	public final void addSimulcryptConfig(SimulcryptConfig config) {
		applySimulcryptConfig(config);
	}

	/**
	 * Alias of applyEcmRoutes; an empty map removes every ECM route.
	 */
	public final void setParameters(Hashtable routes) {
		applyEcmRoutes(routes);
	}

	/** Every input host, as getAllOwners. */
	public final Vector getEntries() {
		return getAllOwners();
	}

	/**
	 * Same union of input hosts as getAllOwners.
	 */
	public final Vector getEntryLists() {
		return getAllOwners();
	}

	/**
	 * Same union of input hosts as getAllOwners.
	 */
	public final Vector getTableHolders() {
		return getAllOwners();
	}

	/**
	 * Alias of getOwnerOf; throws NullPointerException for a program without an entry.
	 */
	public final EntryList findProgramEntry(Multiplex service) {
		return getOwnerOf(service);
	}

	/**
	 * Returns the host's programs themselves, as getServicesForOwner does, not a number.
	 */
	public final Vector countEntriesFor(EntryList owner) {
		return getServicesForOwner(owner);
	}

	/**
	 * Alias of getServicesForOwner.
	 */
	public final Vector getMultiplexes(EntryList owner) {
		return getServicesForOwner(owner);
	}

	/** The input the given output program comes from, as getOwnerOf. */
	public final EntryList findSection(Multiplex service) {
		return getOwnerOf(service);
	}

	/**
	 * Alias of getServicesForOwner.
	 */
	public final Vector getSectionPrograms(EntryList owner) {
		return getServicesForOwner(owner);
	}

	/**
	 * Alias of getServicesByOwnerChannel, so only MuxFilter programs are returned.
	 */
	public final Vector findServices(EntryList owner, short pid) {
		return getServicesByOwnerChannel(owner, pid);
	}

	/**
	 * Alias of findComponentByChannel: pid is an input PID.
	 */
	public final ChannelTiming findComponentByPid(EntryList pool, short pid) {
		return findComponentByChannel(pool, pid);
	}

	/**
	 * Alias of getEcmChannelsFor.
	 */
	public final Vector getEcmEntry(CaDescriptor descriptor) {
		return getEcmChannelsFor(descriptor);
	}

	/**
	 * Alias of buildSimulcryptOutputs: at most one mapping.
	 */
	public final Vector getServiceComponents(SimulcryptDevice device) {
		return buildSimulcryptOutputs(device);
	}

	/**
	 * Alias of updateLcns.
	 */
	public final void updateLcn(Vector channels) {
		updateLcns(channels);
	}

	/** Adds the LCN list of this multiplex's NIT to the given networks, as updateEcmInfo. */
	public final void collectServices(Vector services) {
		updateEcmInfo(services);
	}

	/** Imports an input, as loadOwner (the name AddStreamingServiceAction gives it). */
	public final void setTableHolder(EntryList holder) {
		loadOwner(holder);
	}

	public final byte getSlotId() {
		return slotId;
	}

	public final void setSlotId(byte slotId) {
		this.slotId = slotId;
	}

	/**
	 * Records which host a device socket or endpoint id reaches: the section tags are these ids.
	 * A later call for the same id replaces the host.
	 */
	public final void setPeerHost(byte peerId, EntryList host) {
		tableSections.put(new Byte(peerId), host);
	}

	/**
	 * The ids (Byte) bound to hosts equal to the given one, as getSectionTagsFor.
	 */
	public final Vector getEndpointIds(EntryList host) {
		return getSectionTagsFor(host);
	}

	/**
	 * The distinct hosts (by equals) that ids are bound to.
	 */
	public final Vector getEndpoints() {
		// Built in Hashtable order; a host bound to several ids is listed once.
		Vector hosts = new Vector(0);
		for (Enumeration e = tableSections.elements(); e.hasMoreElements();) {
			EntryList host = (EntryList) e.nextElement();
			if (!hosts.contains(host)) {
				hosts.add(host);
			}
		}
		return hosts;
	}
}
