/*
 * Configures one output port of a multiplexer device through the inherited newDriver, turning a
 * VegaMuxService's services, components, simulcrypt channels, ECM routes and tables into driver
 * slot commands. applyServiceInformation works the other way and reads the port's stream slots
 * back into the service. modify is the main write path: it sends the output filter, seeds a socket
 * cache, releases slots that nothing references, writes new or changed entries, rewrites tables,
 * then activates deferred services and records peer hosts. The helpers share that cache, a
 * Hashtable from EntryList to a Vector of Byte endpoint ids: each looks an endpoint up, resolves
 * and stores its ids when absent, or resends socket targets when the endpoint is flagged enabled,
 * and then uses the first id as the target. Slot numbers are bytes, and -1 marks a slot that is
 * not yet allocated.
 */
package com.cytaria.polarplusmanager.vegamux;

import zenraro.NetException;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.RowItem;
import zenraro.application.user.UserActionAbortException;
import zenraro.newDriver.commands.CommandBlock;
import zenraro.newDriver.commands.DataBlock;
import zenraro.newDriver.commands.DescriptorBlock;
import zenraro.newDriver.commands.EntryRecord;
import zenraro.newDriver.commands.PeerAddress;
import zenraro.newDriver.commands.SocketAddressInfo;
import zenraro.newDriver.commands.TableDescriptor;
import zenraro.newDriver.descriptors.GroupDescriptor;
import zenraro.tables.EntrySection;
import zenraro.tables.IndexedTable;
import zenraro.tables.PmtTable;
import zenraro.tables.Table;
import zenraro.tables.TableEntry;

import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.CloneableBase;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.ServiceBinding;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class MuxConfigurator extends VegaMuxBuilder {
	/**
	 * After the superclass constructor runs, hands the driver a fixed mapping of twelve integer
	 * keys, each mapped to 1, through setMapping.
	 */
	public MuxConfigurator(AbstractDevice owner, int port)
			throws NoPermissionException, LicenceException2 {
		super(owner, port);
		Hashtable tMap = new Hashtable(0);
		tMap.put(new Integer(150995024), new Integer(1));
		tMap.put(new Integer(150995025), new Integer(1));
		tMap.put(new Integer(150995026), new Integer(1));
		tMap.put(new Integer(150994992), new Integer(1));
		tMap.put(new Integer(150994993), new Integer(1));
		tMap.put(new Integer(150994994), new Integer(1));
		tMap.put(new Integer(150994976), new Integer(1));
		tMap.put(new Integer(150994977), new Integer(1));
		tMap.put(new Integer(150994978), new Integer(1));
		tMap.put(new Integer(150995040), new Integer(1));
		tMap.put(new Integer(150995041), new Integer(1));
		tMap.put(new Integer(150995042), new Integer(1));
		this.newDriver.setMapping(tMap);
	}

	@Override
	protected final SocketAddressInfo getRawDescriptor(byte tag)
			throws NetException {
		return this.newDriver.getRawDescriptor(tag);
	}

	@Override
	protected final byte storeDescriptor(SocketAddressInfo descriptor)
			throws NetException {
		return this.newDriver.storeDescriptor(descriptor);
	}

	private void sendCommand(SocketAddressInfo command, byte id)
			throws NetException {
		this.newDriver.sendCommand(command, id);
	}

	private void sendServiceCommand(byte tag, byte flags,
			TableDescriptor table) throws NetException {
		this.newDriver.sendServiceCommand(tag, flags, table);
	}

	private void sendSocketTarget(PeerAddress target, byte tag)
			throws NetException {
		this.newDriver.sendSocketTarget(target, tag);
	}

	private void sendTable(byte tag, byte flags, DataBlock table)
			throws NetException {
		this.newDriver.sendTable(tag, flags, table);
	}

	/**
	 * The driver takes the entry before the port, so the arguments are reordered here; the
	 * returned byte is the newly allocated slot.
	 */
	private byte allocateSlot(byte port, EntryRecord entry) throws NetException {
		return this.newDriver.allocateSlot(entry, port);
	}

	/**
	 * Reads back the driver's record for one slot; every caller passes the output port as the
	 * first argument and the slot tag as the second.
	 */
	private EntryRecord buildCommand(byte tag, byte slot) throws NetException {
		return this.newDriver.getTableSection(tag, slot);
	}

	/**
	 * Rewrites an existing slot; tag is the slot number that an earlier allocateSlot returned.
	 */
	private void sendCommandTo(byte port, byte tag, EntryRecord entry)
			throws NetException {
		this.newDriver.sendCommandTo(entry, port, tag);
	}

	private void releaseSlot(byte port, byte slot) throws NetException {
		this.newDriver.releaseSlot(port, slot);
	}

	/**
	 * Each table key gets a fresh slot through processEntry, which stores the slot in the
	 * ServiceRef's version, and the ref's active flag is then cleared. map is the shared socket
	 * cache, so endpoint ids resolved for one table are reused for the next.
	 */
	@Override
	protected final void sendTableUpdates(byte port, Hashtable table,
			Hashtable map) throws NetException {
		Enumeration keys = table.keys();

		while (keys.hasMoreElements()) {
			Table t = (Table) keys.nextElement();
			ServiceRef ref = (ServiceRef) table.get(t);
			processEntry(port, ref, t, map);
			ref.setActive(false);
		}
	}

	/**
	 * Rebuilds the service's table state from the driver: every stream slot on the port is read
	 * back and turned into a table whose ServiceRef version is that slot, so later updateEntry
	 * calls address the same slot. After the slots are read, an empty IndexedTable is added when
	 * table 78 is absent and at least one service's entry in table 66 is read-only.
	 */
	@Override
	protected final void applyServiceInformation(byte port,
			VegaMuxService service, Hashtable streamCache)
			throws NetException {
		Vector sections = this.newDriver.getStreamSlots(port);
		Iterator it = sections.iterator();

		while (it.hasNext()) {
			Byte tag = (Byte) it.next();
			EntryRecord data = buildCommand(port, tag.byteValue());

			// Mode 0 records carry the table directly, mode 2 records point at an endpoint through
			// their extra byte, and any other mode is skipped.
			switch (data.getMode()) {
			case 0:
				Table table = data.getPayload();
				// In mode 0 the table type comes from the record's value field; a PmtTable also
				// takes its pid from the record's flags.
				table.setType((byte) data.getValue());
				if ((table instanceof PmtTable))
					((PmtTable) table).setPid(Short.valueOf(data.getFlags()));
				// The ServiceRef looked up right after addTable is given the slot tag as its
				// version, the same field that processEntry fills and updateEntry reads.
				service.addTable(table);
				((ServiceRef) service.tableStates.get(table)).setVersion(tag
						.byteValue());
				break;
			default:
				break;
			case 2:
				// The extra byte is the endpoint id the record targets; streamCache must hold a
				// MuxPeer under that id, or the getHost call below throws a NullPointerException.
				MuxPeer peer = (MuxPeer) streamCache.get(new Byte(
						data.getExtra()));
				service.setPeerHost(data.getExtra(), peer.getHost());
				EntryList stream = peer.getHost();
				// The owner's value is restored from the record, mirroring processEntry's mode 2,
				// which writes stream.getOwner().getValue() into the value field.
				stream.getOwner().setValue(data.getValue());
				service.addTableWithOwner(data.getPayload(),
						stream);
				((ServiceRef) service.tableStates.get(data.getPayload()))
						.setVersion(tag.byteValue());
			}
		}

		ServiceTableCache database = (ServiceTableCache) service
				.getTableHolder().getOwner();
		IndexedTable table = (IndexedTable) database.getTable((byte) 78);

		// When table 78 already exists, nothing is added.
		if (table != null)
			return;

		// flag becomes true as soon as any service's entry in table 66 is read-only and stays
		// true; findEntry must return an entry for every service id.
		boolean flag = false;
		Vector mapping = database.getServices();
		Iterator entries = mapping.iterator();

		while (entries.hasNext()) {
			Multiplex entry = (Multiplex) entries.next();
			EntrySection tableInfo = (EntrySection) database
					.getTable((byte) 66);
			TableEntry protocol = tableInfo.findEntry(entry.getServiceId());

			flag = ((flag) || (protocol.isReadOnly()));
		}

		if (flag)
			service.addTable(new IndexedTable());
	}

	/**
	 * Allocates a new driver slot for a table and stores the slot number in ref's version. Type 0
	 * sends the table itself with its max size and id. Type 2 sends an endpoint record whose extra
	 * byte is the endpoint's first id. Any other type allocates nothing and leaves the version
	 * unchanged.
	 */
	private void processEntry(byte port, ServiceRef ref, Table table,
			Hashtable sockets) throws NetException {
		switch (ref.getType()) {
		case 0:
			EntryRecord data = new EntryRecord();

			data.setValue(table.getMaxSize());
			data.setFlags(table.getTableId());
			data.setMode((byte) 0);
			data.setPayload(table);

			ref.setVersion(allocateSlot(port, data));
			break;
		case 2:
			Vector address = null;

			EntryList stream = ref.getHost();
			address = (Vector) sockets.get(stream);

			// Endpoint ids missing from the cache, or present only as an empty list, are resolved
			// once and cached for later tables on the same endpoint.
			if ((address == null) || (address.size() == 0)) {
				address = resolveEndpointIds(stream);
				sockets.put(stream, address);
			}

			// Only the first endpoint id is used; an empty Vector here would throw
			// NoSuchElementException.
			byte target = ((Byte) address.firstElement()).byteValue();
			EntryRecord data2 = new EntryRecord();

			data2.setType(table.getTag());
			data2.setValue(stream.getOwner().getValue());
			data2.setFlags(table.getTableId());
			data2.setMode((byte) 2);
			data2.setExtra(target);
			// Flags and count both carry the table id in mode 2.
			data2.setCount(table.getTableId());

			ref.setVersion(allocateSlot(port, data2));
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the same records as processEntry but rewrites the slot already held in sref's version
	 * instead of allocating one, so that version must not be -1. When the endpoint's ids are
	 * already cached and the endpoint is flagged enabled, its socket targets are resent first, and
	 * sendSocketTargets clears that flag.
	 */
	private void updateEntry(byte port, ServiceRef sref, Table table,
			Hashtable sockets) throws NetException {
		Vector address = null;
		EntryRecord data = new EntryRecord();

		switch (sref.getType()) {
		case 0:
			data.setValue(table.getMaxSize());
			data.setFlags(table.getTableId());
			data.setMode((byte) 0);
			data.setPayload(table);

			sendCommandTo(port, sref.getVersion(), data);
			break;
		case 2:
			EntryList stream = sref.getHost();
			address = (Vector) sockets.get(stream);

			if ((address == null) || (address.size() == 0)) {
				address = resolveEndpointIds(stream);
				sockets.put(stream, address);
			} else if (stream.isEnabled()) {
				sendSocketTargets(stream, address);
			}

			byte flags = ((Byte) address.firstElement()).byteValue();

			data.setType(table.getTag());
			data.setValue(stream.getOwner().getValue());
			data.setFlags(table.getTableId());
			data.setMode((byte) 2);
			data.setExtra(flags);
			data.setCount(table.getTableId());

			sendCommandTo(port, sref.getVersion(), data);
			break;
		default:
			break;
		}
	}

	/**
	 * Rewrites tables 0 and 66, and table 64 when it exists, into their existing slots on the
	 * service's port. A fresh socket cache is seeded from the service's current endpoint ids so no
	 * endpoint is resolved again. Tables 0 and 66 must exist and have table states.
	 */
	@Override
	protected final void collectTablesForService(VegaMuxService service)
			throws NetException {
		ServiceTableCache database = (ServiceTableCache) service
				.getTableHolder().getOwner();
		Hashtable socketCache = new Hashtable(0);
		Vector endpoints = service.getEndpoints();
		Enumeration endpointEnum = endpoints.elements();

		while (endpointEnum.hasMoreElements()) {
			EntryList ev = (EntryList) endpointEnum.nextElement();
			socketCache.put(ev, service.getEndpointIds(ev));
		}

		Table pat = database.getTable((byte) 0);
		ServiceRef patRef = service.getTableState(pat);
		updateEntry(service.getSlotId(), patRef, pat, socketCache);

		Table sdt = database.getTable((byte) 66);
		ServiceRef sdtRef = service.getTableState(sdt);
		updateEntry(service.getSlotId(), sdtRef, sdt, socketCache);

		// table 64 is optional
		Table nit = database.getTable((byte) 64);
		if (nit != null) {
			ServiceRef nitRef = service.getTableState(nit);
			updateEntry(service.getSlotId(), nitRef, nit, socketCache);
		}
	}

	/**
	 * The state of the service's table 2 is captured before super.removeStream runs, so its slot
	 * number is still at hand for the release that follows.
	 */
	@Override
	public final void removeStream(VegaMuxService service,
			Multiplex entry) throws NetException {
		ServiceTableCache tableInfo = (ServiceTableCache) service.getTableHolder()
				.getOwner();
		PmtTable section = (PmtTable) tableInfo.getTableByIdAndId((byte) 2,
				entry.getServiceId());
		ServiceRef sture = service.getTableState(section);
		super.removeStream(service, entry);
		releaseSlot(service.getSlotId(), sture.getVersion());
	}

	/**
	 * Sends the output filter for a stream: names come from the stream, and the address and
	 * minimum port come from its first AddressRange. Family 0 is used when the range mode is 1,
	 * otherwise 1. Flag 2 and level 1 are fixed, the timeout is the owner's value, and tag is the
	 * port.
	 */
	private void sendFilter(EntryList stream, byte tag)
			throws NetException {
		SocketAddressInfo command = new SocketAddressInfo();
		command.setNames(stream.getLabel(), stream.getEncoding());
		AddressRange range = (AddressRange) stream.getFirstEntry();
		command.setInetAddress(range.getAddress());
		command.setPort(range.getMinPort());

		if (range.getMode() == 1)
			command.setFamily((byte) 0);
		else {
			command.setFamily((byte) 1);
		}

		command.setFlag((byte) 2);
		command.setTimeout(stream.getOwner().getValue());
		command.setLevel((byte) 1);
		sendCommand(command, tag);
	}

	/**
	 * Rewrites an existing service entry held by a MuxFilter. A TableDescriptor is built from the
	 * service name, the endpoint target, the section channel and the service and PMT pids. An
	 * optional service-level group descriptor from routing is attached, followed by one
	 * DescriptorBlock per listed stream and an extra record for the PCR pid when no stream carries
	 * it. The result is sent to the section's priority, which is the slot the entry already owns.
	 */
	private void writeServiceEntry(byte port,
			Multiplex entry, MuxFilter section, RoutingTable routing, Hashtable sockets) throws NetException {
		EntryList lvect = section.getHost();
		Vector address = null;
		address = (Vector) sockets.get(lvect);

		if ((address == null) || (address.size() == 0)) {
			address = resolveEndpointIds(lvect);
			sockets.put(lvect, address);
		} else if (lvect.isEnabled()) {
			sendSocketTargets(lvect, address);
		}

		byte target = ((Byte) address.firstElement()).byteValue();
		TableDescriptor descriptor = new TableDescriptor();
		descriptor.setNameAndEncoding(entry.getName(),
				entry.getNameCharset());
		descriptor.setType(target);
		descriptor.setFlags(section.getChannel());
		// findKeyByValue maps a physical pid back to its key in the section's mapping;
		// writeComponentEntry uses the same pairing, with the key as start and the pid as end.
		descriptor.setVersion(section.findKeyByValue(entry.getPmtPid()));
		descriptor.setStartIndex(entry.getServiceId());
		descriptor.setLength(entry.getPmtPid());

		Vector services = new Vector(0);
		Vector keys = null;
		// The service-level group descriptor is added only when routing exists and getAllServices
		// is non-empty. Its group id comes from the routing's CaDescriptor, and each
		// ServiceBinding adds its service id with the service ids of its channels; keys of any
		// other class are skipped.
		if (routing != null) {
			services = routing.getAllServices();
			if (services.size() != 0) {
				CaDescriptor mng = routing.getDescriptor();
				GroupDescriptor table = new GroupDescriptor();
				table.setGroupId(mng.getServiceId());
				Enumeration svcList = routing.getKeys();

				while (svcList.hasMoreElements()) {
					CloneableBase idn = (CloneableBase) svcList
							.nextElement();
					if ((idn instanceof ServiceBinding)) {
						ServiceBinding ent = (ServiceBinding) idn;
						ServiceDescriptor mapping = ent.getService();
						// keys is rebuilt for each binding, so every addEntries call receives its
						// own list.
						keys = new Vector(0);
						Enumeration kEnum = ent.getChannels().elements();

						while (kEnum.hasMoreElements()) {
							ChannelInfo ident = (ChannelInfo) kEnum
									.nextElement();
							keys.add(new Short(ident.getServiceId()));
						}

						table.addEntries(mapping.getId(), keys);
					}
				}
				descriptor.addDescriptor(table);
			}
		}

		short pcrPid = entry.getPcrPid();
		Vector records = new Vector(0);
		Vector streams = entry.getStreams();
		Iterator sIter = streams.iterator();

		while (sIter.hasNext()) {
			ChannelKey channelKey = (ChannelKey) sIter.next();

			// slot 0 streams are only listed when the service has no routing
			if ((channelKey.getSlot() != 0)
					|| ((channelKey.getSlot() == 0) && (routing == null))) {
				DescriptorBlock dBlock = new DescriptorBlock();
				dBlock.setKind(channelKey.getSlot());
				short pid = channelKey.getPid();
				short key = section.findKeyByValue(pid);
				boolean dBlockKey = section.containsMember(new Short(pid));
				// Flags per stream: high when the pid is a member of the section, mid when it is
				// the PCR pid, and low always true. For example, a stream with pid 256 and pcrPid
				// 256 gets mid set.
				dBlock.setFlagHigh(dBlockKey);
				dBlock.setFlagMid(pid == pcrPid);
				dBlock.setFlagLow(true);
				dBlock.setStartIndex(key);
				dBlock.setEndIndex(pid);
				dBlock.setSubkind(target);
				dBlock.setId(section.getChannel());

				// A pid listed in getAllServices gets only an empty GroupDescriptor. A pid that
				// routing knows only through hasService gets its own group, built from
				// getKeysForService in the same way as the service-level one. A pid matching
				// neither gets no descriptor.
				if (routing != null) {
					if (services.contains(new Short(pid))) {
						dBlock.addDescriptor(new GroupDescriptor());
					} else if (routing.hasService(pid)) {
						CaDescriptor mng = routing.getDescriptor();
						GroupDescriptor table = new GroupDescriptor();
						table.setGroupId(mng.getServiceId());
						keys = routing.getKeysForService(pid);

						for (CloneableBase cBase: (Vector<CloneableBase>)keys) {
							if ((cBase instanceof ServiceBinding)) {
								ServiceBinding ent = (ServiceBinding) cBase;
								ServiceDescriptor service = ent.getService();
								Vector svcKeys = new Vector(0);
								Enumeration kEnum = ent.getChannels()
										.elements();

								while (kEnum.hasMoreElements()) {
									ChannelInfo ident = (ChannelInfo) kEnum
											.nextElement();
									svcKeys.add(new Short(ident.getServiceId()));
								}
								table.addEntries(service.getId(), svcKeys);
							}
						}
						dBlock.addDescriptor(table);
					}
				}
				records.add(dBlock);
			}
		}
		// the PCR pid needs its own record when no stream carries it
		if (entry.findStream(pcrPid) == null) {
			DescriptorBlock dBlock = new DescriptorBlock();
			// This record sets mid but not low and sets no kind, unlike the per-stream records
			// above.
			dBlock.setFlagMid(true);
			dBlock.setFlagLow(false);

			short key = section.findKeyByValue(pcrPid);
			dBlock.setStartIndex(key);
			dBlock.setEndIndex(pcrPid);
			dBlock.setSubkind(target);
			dBlock.setId(section.getChannel());
			records.add(dBlock);
		}

		descriptor.setRecords(records);

		// section.getPriority() is the existing slot number, passed as the flags argument of the
		// service command.
		sendServiceCommand(port, section.getPriority(), descriptor);
	}

	/**
	 * Rewrites an existing service entry held by a MuxGroup. The descriptor uses fixed flags -1
	 * and version 8191 in place of the channel and PMT key, and carries a single CommandBlock for
	 * the section's channel instead of per-stream records. The command goes to the slot given by
	 * the group's first item.
	 */
	private void writeElementaryEntry(byte tag,
			Multiplex entry, MuxGroup section, RoutingTable routing, Hashtable sockets) throws NetException {
		EntryList lvect = section.getHost();

		Vector address = null;
		address = (Vector) sockets.get(lvect);

		if ((address == null) || (address.size() == 0)) {
			address = resolveEndpointIds(lvect);
			sockets.put(lvect, address);
		} else if (lvect.isEnabled()) {
			sendSocketTargets(lvect, address);
		}

		byte target = ((Byte) address.firstElement()).byteValue();
		TableDescriptor descriptor = new TableDescriptor();
		descriptor.setNameAndEncoding(entry.getName(),
				entry.getNameCharset());
		descriptor.setType(target);
		descriptor.setFlags((short) -1);
		descriptor.setVersion((short) 8191);
		descriptor.setStartIndex(entry.getServiceId());
		descriptor.setLength(entry.getPmtPid());

		Vector services = new Vector(0);
		Vector keys = null;
		if (routing != null) {
			services = routing.getAllServices();
			if (services.size() != 0) {
				CaDescriptor mng = routing.getDescriptor();
				GroupDescriptor table = new GroupDescriptor();
				table.setGroupId(mng.getServiceId());
				Enumeration svcList = routing.getKeys();

				while (svcList.hasMoreElements()) {
					CloneableBase idn = (CloneableBase) svcList
							.nextElement();
					if ((idn instanceof ServiceBinding)) {
						ServiceBinding ent = (ServiceBinding) idn;
						ServiceDescriptor mapping = ent.getService();
						keys = new Vector(0);
						Enumeration kEnum = ent.getChannels().elements();

						while (kEnum.hasMoreElements()) {
							ChannelInfo ident = (ChannelInfo) kEnum
									.nextElement();
							keys.add(new Short(ident.getServiceId()));
						}

						table.addEntries(mapping.getId(), keys);
					}
				}
				descriptor.addDescriptor(table);
			}
		}

		CommandBlock dBlock = new CommandBlock();
		// The header takes the whole endpoint id list, not only the first id used as target.
		dBlock.setHeader(address);

		// findStream must return a stream for the section's channel, or the calls below throw a
		// NullPointerException.
		ChannelKey channel = entry.findStream(section.getChannel());
		dBlock.setFlags(channel.getSlot());
		dBlock.setTag(channel.getPid());

		// Routing descriptors follow the same rule as in writeServiceEntry: an empty group for a
		// pid in getAllServices, or a built group for a pid known through hasService.
		if (routing != null) {
			if (services.contains(new Short(channel.getPid()))) {
				dBlock.addDescriptor(new GroupDescriptor());
			} else if (routing.hasService(channel.getPid())) {
				CaDescriptor mng = routing.getDescriptor();
				GroupDescriptor table = new GroupDescriptor();
				table.setGroupId(mng.getServiceId());
				keys = routing.getKeysForService(channel.getPid());

				for (CloneableBase cBase: (Vector<CloneableBase>)keys) {
					if ((cBase instanceof ServiceBinding)) {
						ServiceBinding ent = (ServiceBinding) cBase;
						ServiceDescriptor service = ent.getService();
						Vector svcKeys = new Vector(0);
						Enumeration kEnum = ent.getChannels().elements();

						while (kEnum.hasMoreElements()) {
							ChannelInfo ident = (ChannelInfo) kEnum
									.nextElement();
							svcKeys.add(new Short(ident.getServiceId()));
						}
						table.addEntries(service.getId(), svcKeys);
					}
				}
				dBlock.addDescriptor(table);
			}
		}

		descriptor.addExtra(dBlock);
		// The group's first item is treated as its slot, as in the deferred activation at the end
		// of modify.
		byte svctg = ((Byte) section.getItems().firstElement()).byteValue();
		sendServiceCommand(tag, svctg, descriptor);
	}

	/**
	 * Sends the socket targets of an endpoint to its first id. A ServiceTableCache owner gives one
	 * address with type 0 when the range mode is 1, otherwise type 1. A CopyableValue owner gives
	 * type 2 and one address for every second port from lowest to max inclusive, so ports 5000 to
	 * 5004 produce 5000, 5002 and 5004. Any other owner sends the command with no address set.
	 */
	private void sendSocketTargets(EntryList vector, Vector socks)
			throws NetException {
		AddressRange range = null;
		PeerAddress command = new PeerAddress();
		Priority value = vector.getOwner();

		if ((value instanceof ServiceTableCache)) {
			range = (AddressRange) vector.getFirstEntry();

			if (range.getMode() == 1)
				command.setType((byte) 0);
			else {
				command.setType((byte) 1);
			}
			command.setSocketAddress(new InetSocketAddress(range
					.getAddress(), range.getMinPort()));
		} else if ((value instanceof CopyableValue)) {
			range = (AddressRange) vector.getFirstEntry();
			command.setType((byte) 2);

			int pos = range.getLowestPort();

			for (int i = pos; i <= range.getMaxPort(); i += 2) {
				command.addSocketAddress(new InetSocketAddress(range
						.getAddress(), i));
			}
		}
		sendSocketTarget(command, ((Byte) socks.firstElement()).byteValue());

		// The enabled flag is cleared after sending, so later callers in the same pass take the
		// no-resend branch.
		vector.setEnabled(false);
	}

	/**
	 * Writes one slot per simulcrypt channel and returns their slot numbers in list order. All
	 * channels share one endpoint built from the first channel's address and port, with range mode
	 * 1 and a new ServiceTableCache owner. An empty list returns an empty Vector without touching
	 * the driver or the cache.
	 */
	private Vector updateStreams(byte port, Vector list,
			Hashtable svcList) throws NetException {
		Hashtable streamCache = svcList;

		Vector cache = new Vector(0);

		if (list.size() <= 0) {
			return cache;
		}

		ChannelInfo ufi = (ChannelInfo) list.firstElement();

		AddressRange range = new AddressRange(ufi.getAddress(),
				ufi.getPort());
		range.setMode((byte) 1);

		EntryList vector = new EntryList(new ServiceTableCache(), range);

		Vector ce = new Vector(0);
		Set entries = streamCache.keySet();
		Iterator kIter = entries.iterator();

		// The cache is scanned with equals, and on a match its stored ids are reused for the
		// freshly built endpoint.
		while (kIter.hasNext()) {
			EntryList ev = (EntryList) kIter.next();
			if (ev.equals(vector)) {
				ce = (Vector) streamCache.get(ev);
				break;
			}
		}

		if ((ce == null) || (ce.size() == 0)) {
			ce = resolveEndpointIds(vector);
			// On a miss, the new EntryList itself becomes the cache key, so modify later records
			// peer hosts against it.
			streamCache.put(vector, ce);
		} else if (vector.isEnabled()) {
			sendSocketTargets(vector, ce);
		}

		byte target = ((Byte) ce.firstElement()).byteValue();

		Enumeration clIter = list.elements();

		while (clIter.hasMoreElements()) {
			ChannelInfo channel = (ChannelInfo) clIter.nextElement();
			// Each channel gets a DataBlock with value 0 and a single record whose start and end
			// are both the channel's service id.
			DataBlock table = new DataBlock();

			table.setType(target);
			table.setValue(0);

			DescriptorBlock dBlock = new DescriptorBlock();
			dBlock.setStartIndex(channel.getServiceId());
			dBlock.setEndIndex(channel.getServiceId());
			dBlock.setSubkind(target);
			table.addEntry(dBlock);

			channel.setStreamType(target);
			// A scramble mode of -1 means no slot yet, so storeChannelGroup allocates one and its
			// result becomes the channel's scramble mode. Otherwise the slot is rewritten only
			// when the channel is dirty. In both cases the slot is collected and the dirty flag
			// cleared.
			if (channel.getScrambleMode() == -1) {
				channel.setScrambleMode(this.storeChannelGroup(port, table));
			} else if (channel.isDirty())
				sendTable(port, channel.getScrambleMode(), table);
			cache.add(new Byte(channel.getScrambleMode()));

			channel.setDirty(false);
		}

		return cache;
	}

	/**
	 * Same procedure as updateStreams but for ConnectionConfig routes: the shared endpoint comes
	 * from the first route, and each route's record uses its audio pid as both start and end.
	 */
	private Vector updateSecondaryStreams(byte port, Vector comps,
			Hashtable sockets) throws NetException {
		Hashtable streamCache = sockets;

		Vector cache = new Vector(0);

		if (comps.size() <= 0) {
			return cache;
		}

		ConnectionConfig routes = (ConnectionConfig) comps.firstElement();

		AddressRange range = new AddressRange(routes.getAddress(),
				routes.getPort());
		range.setMode((byte) 1);

		EntryList vector = new EntryList(new ServiceTableCache(), range);

		Vector ce = new Vector(0);
		Set entries = streamCache.keySet();
		Iterator kIter = entries.iterator();

		while (kIter.hasNext()) {
			EntryList ev = (EntryList) kIter.next();
			if (ev.equals(vector)) {
				ce = (Vector) streamCache.get(ev);
				break;
			}
		}

		if ((ce == null) || (ce.size() == 0)) {
			ce = resolveEndpointIds(vector);
			streamCache.put(vector, ce);
		} else if (vector.isEnabled()) {
			sendSocketTargets(vector, ce);
		}

		byte target = ((Byte) ce.firstElement()).byteValue();

		Enumeration clIter = comps.elements();

		while (clIter.hasMoreElements()) {
			ConnectionConfig channel = (ConnectionConfig) clIter
					.nextElement();
			DataBlock table = new DataBlock();

			table.setType(target);
			table.setValue(0);

			DescriptorBlock dBlock = new DescriptorBlock();
			dBlock.setStartIndex(channel.getAudioPid());
			dBlock.setEndIndex(channel.getAudioPid());
			dBlock.setSubkind(target);
			table.addEntry(dBlock);

			channel.setStreamType(target);
			if (channel.getScrambleMode() == -1) {
				channel.setScrambleMode(this.storeChannelGroup(port, table));
			} else if (channel.isDirty())
				sendTable(port, channel.getScrambleMode(), table);
			cache.add(new Byte(channel.getScrambleMode()));

			channel.setDirty(false);
		}

		return cache;
	}

	/**
	 * Rewrites an existing component slot, the section's priority. The DataBlock's value is the
	 * component's timestamp, and it has one record per physical pid in the section mapping, with
	 * start as the mapped key and end as the pid; a pid 300 mapped to key 100 gives start 100 and
	 * end 300.
	 */
	private void writeComponentEntry(byte tag, ChannelTiming id,
			MuxFilter section, Hashtable sockets) throws NetException {
		EntryList lvect = section.getHost();

		Vector address = null;
		address = (Vector) sockets.get(lvect);

		if ((address == null) || (address.size() == 0)) {
			address = resolveEndpointIds(lvect);
			sockets.put(lvect, address);
		} else if (lvect.isEnabled()) {
			sendSocketTargets(lvect, address);
		}

		byte target = ((Byte) address.firstElement()).byteValue();
		DataBlock table = new DataBlock();
		table.setType(target);
		table.setValue(id.getTimestamp());

		Enumeration entries = section.getMapping().elements();
		while (entries.hasMoreElements()) {
			Short phyPid = (Short) entries.nextElement();
			Short putPid = section.findKeyByValue(phyPid);

			DescriptorBlock dBlock = new DescriptorBlock();
			dBlock.setStartIndex(putPid.shortValue());
			dBlock.setEndIndex(phyPid.shortValue());
			dBlock.setSubkind(target);
			table.addEntry(dBlock);
		}
		sendTable(tag, section.getPriority(), table);
	}

	/**
	 * Applies every pending change of a service to its port, using the service's slot id as the
	 * port. Slots no longer referenced are removed first, in three passes. New entries are then
	 * allocated, active ones rewritten, and tables processed. In modes 2 and 3 new services are
	 * activated last. dialog may be null.
	 */
	public final void modify(RowItem item, ProgressDialog dialog)
			throws UserActionAbortException, NetException {
		VegaMuxService service = (VegaMuxService) item;
		if (dialog != null) {
			dialog.reportProgress("Modify Output", 10.0F);
		}

		byte port = service.getSlotId();
		EntryList endpoint = service.getTableHolder();
		// isInverse is true for modes 2 and 3 and decides whether new service entries are
		// configured at once or deferred.
		boolean isInverse = (service.getMode() == 2)
				|| (service.getMode() == 3);

		// The output filter is sent only when the holder is flagged enabled; clearing the flag
		// stops it from being resent on the next modify.
		if (endpoint.isEnabled()) {
			sendFilter(service.getTableHolder(), port);
			endpoint.setEnabled(false);
		}

		// The cache is seeded with the endpoint ids the service already has, so the helpers below
		// reuse them instead of resolving them again.
		Hashtable socketCache = new Hashtable(0);
		Vector endpoints = service.getEndpoints();
		Enumeration notAssignedCleanup = endpoints.elements();

		while (notAssignedCleanup.hasMoreElements()) {
			EntryList ev = (EntryList) notAssignedCleanup.nextElement();
			socketCache.put(ev,service.getEndpointIds(ev));
		}

		// release device slots that are no longer referenced
		Vector oldSlots = new Vector(0);
		// First pass: the slots kept are the priorities of component filters and the scramble
		// modes of simulcrypt channels and ECM routes, ignoring -1; any slot from getSlotIds
		// outside that set is removed.
		Vector oldComponentIds = service.getComponentKeys();
		Iterator oldComponentIdsIter = oldComponentIds.iterator();

		while (oldComponentIdsIter.hasNext()) {
			ChannelTiming entry = (ChannelTiming) oldComponentIdsIter.next();
			MuxFilter section = (MuxFilter) service.getComponentInfo(entry);
			if (section.getPriority() != -1) {
				oldSlots.add(new Byte(section.getPriority()));
			}
		}

		Vector oldStreamSlots = service.getSimulcryptComponents();
		oldComponentIdsIter = oldStreamSlots.iterator();
		ChannelInfo channel = null;

		while (oldComponentIdsIter.hasNext()) {
			channel = (ChannelInfo) oldComponentIdsIter.next();
			if (channel.getScrambleMode() != -1) {
				oldSlots.add(new Byte(channel.getScrambleMode()));
			}
		}
		ConnectionConfig config = null;
		oldStreamSlots = service.getAllEcmRoutes();
		oldComponentIdsIter = oldStreamSlots.iterator();
		while (oldComponentIdsIter.hasNext()) {
			config = (ConnectionConfig) oldComponentIdsIter.next();
			if (config.getScrambleMode() != -1) {
				oldSlots.add(new Byte(config.getScrambleMode()));
			}
		}

		Vector mSlots = this.newDriver.getSlotIds(port);
		Iterator slots = mSlots.iterator();

		while (slots.hasNext()) {
			Byte slot = (Byte) slots.next();

			if (!oldSlots.contains(slot)) {
				this.newDriver.removeSlot(port, slot.byteValue());
			}
		}

		ServiceTableCache database = (ServiceTableCache) service
				.getTableHolder().getOwner();
		Vector mServices = database.getServices();

		// Second pass: the kept set is rebuilt from service entries, using a MuxFilter's priority
		// or every item of a MuxGroup that is not -1; component slots outside it are removed.
		oldSlots = new Vector(0);

		slots = mServices.iterator();

		while (slots.hasNext()) {
			Multiplex entry = (Multiplex) slots.next();

			MuxEntry mentry = service.getServiceInfo(entry.getServiceId());
			if ((mentry instanceof MuxFilter)) {
				MuxFilter section = (MuxFilter) mentry;
				if (section.getPriority() != -1) {
					oldSlots.add(new Byte(section.getPriority()));
				}
			} else if ((mentry instanceof MuxGroup)) {
				MuxGroup section = (MuxGroup) mentry;
				Vector old = section.getItems();
				Iterator it = old.iterator();
				while (it.hasNext()) {
					Byte val = (Byte) it.next();
					if (val.byteValue() != -1)
						oldSlots.add(val);
				}
			}
		}

		Vector mcSlots = this.newDriver.getComponentSlots(port);
		Iterator cSlots = mcSlots.iterator();
		while (cSlots.hasNext()) {
			Byte slot = (Byte) cSlots.next();

			if (!oldSlots.contains(slot)) {
				this.newDriver.removeComponentSlot(port, slot);
			}

		}

		Vector mtSlots = this.newDriver.getStreamSlots(port);

		// Third pass: table versions other than -1 form the kept set, and any stream slot on the
		// port not in it is released.
		oldSlots = new Vector(0);
		Enumeration allTables = database.getTableKeys();

		while (allTables.hasMoreElements()) {
			Table table = (Table) allTables.nextElement();
			ServiceRef sture = service.getTableState(table);
			if (sture.getVersion() != -1) {
				oldSlots.add(new Byte(sture.getVersion()));
			}

		}

		Iterator alI = mtSlots.iterator();

		while (alI.hasNext()) {
			Byte slot = (Byte) alI.next();

			if (!oldSlots.contains(slot)) {
				this.newDriver.releaseSlot(port, slot.byteValue());
			}
		}

		if (dialog != null) {
			dialog.reportProgress("Modify Multiplexed services", 30.0F);
		}

		// in modes 2 and 3 new services are activated only after their tables are written
		Vector newSectionFilters = new Vector(0);

		Vector services = database.getServices();

		Iterator svcIter = services.iterator();

		while (svcIter.hasNext()) {
			Multiplex entry = (Multiplex) svcIter.next();
			RoutingTable routes = service.getSimulcryptService(entry
					.getServiceId());

			MuxEntry mentry = service.getServiceInfo(entry.getServiceId());
			if ((mentry instanceof MuxFilter)) {
				MuxFilter section = (MuxFilter) mentry;

				// A priority of -1 marks a new filter entry: buildSectionEntry allocates its slot,
				// and the service's table 2 gets a fresh slot through processEntry. Outside the
				// inverse modes the entry is configured at once; otherwise it waits in
				// newSectionFilters.
				if (section.getPriority() == -1) {
					byte mPid = buildSectionEntry(port, entry,
							section, routes, socketCache);

					section.setPriority(mPid);

					Table s = database.getTableByIdAndId((byte) 2,
							entry.getServiceId());
					ServiceRef sture = service.getTableState(s);
					processEntry(port, sture, s, socketCache);

					if (isInverse) {
						newSectionFilters.add(section);
					} else {
						section.configure(1, true);
					}
				} else if (section.isActive()) {
					writeServiceEntry(port, entry, section, routes, socketCache);
				}
			} else if ((mentry instanceof MuxGroup)) {
				MuxGroup section = (MuxGroup) mentry;

				// A MuxGroup with any -1 item counts as new and gets all its items replaced by
				// createServiceTableBody.
				if (section.getItems().contains(new Byte((byte) -1))) {
					section.setItem(createServiceTableBody(port, entry, section,
							routes, socketCache));

					Table s = database.getTableByIdAndId((byte) 2,
							entry.getServiceId());
					ServiceRef sture = service.getTableState(s);
					processEntry(port, sture, s, socketCache);

					if (isInverse) {
						newSectionFilters.add(section);
					} else {
						section.configure(1, true);
					}
				} else if (section.isActive()) {
					writeElementaryEntry(port, entry, section, routes,
							socketCache);
				}
			}

			// Clearing active means the next modify skips this entry unless it is changed again.
			mentry.setActive(false);
		}

		Vector componentIds = service.getComponentKeys();
		svcIter = componentIds.iterator();
		while (svcIter.hasNext()) {
			ChannelTiming id = (ChannelTiming) svcIter.next();
			MuxFilter section = (MuxFilter) service.getComponentInfo(id);

			// Components follow the same rule: allocate when the priority is -1, rewrite when
			// active, then clear active.
			if (section.getPriority() == -1) {
				byte mPid = buildSelectedPidRecord(port, id, section,
						socketCache);
				section.setPriority(mPid);
			} else if (section.isActive()) {
				writeComponentEntry(port, id, section, socketCache);
			}

			section.setActive(false);
		}

		Vector streamComponents = service.getSimulcryptComponents();
		// The returned slot list is not needed here, since each channel already keeps its slot in
		// its scramble mode.
		updateStreams(port, streamComponents, socketCache);

		Vector allEndpoints = service.getEndpoints();
		svcIter = allEndpoints.iterator();

		// Endpoint ids are re-read from the service after updateStreams, and only non-empty lists
		// replace cache entries.
		while (svcIter.hasNext()) {
			EntryList ev = (EntryList) svcIter.next();
			Vector routes = service.getEndpointIds(ev);
			if (routes.size() > 0) {
				socketCache.put(ev, routes);
			}
		}
		streamComponents = service.getAllEcmRoutes();
		updateSecondaryStreams(port, streamComponents, socketCache);

		if (dialog != null) {
			dialog.reportProgress("Modifying Service Information", 30.0F);
		}

		// Table pass: a version of -1 allocates a slot, an active table is rewritten in its slot,
		// and the active flag is cleared either way.
		Enumeration icI = database.getTableKeys();

		while (icI.hasMoreElements()) {
			Table s = (Table) icI.nextElement();
			ServiceRef sture = service.getTableState(s);

			if (sture.getVersion() == -1)
				processEntry(port, sture, s, socketCache);
			else if (sture.isActive()) {
				updateEntry(port, sture, s, socketCache);
			}

			sture.setActive(false);
		}

		Iterator mIt = newSectionFilters.iterator();
		MuxEntry mentry = null;
		while (mIt.hasNext()) {
			byte mPid = 0;
			mentry = (MuxEntry) mIt.next();

			// A deferred entry's slot is its priority for a MuxFilter or its first item for a
			// MuxGroup; mPid stays 0 for any other class.
			if ((mentry instanceof MuxFilter)) {
				mPid = ((MuxFilter) mentry).getPriority();
			} else if ((mentry instanceof MuxGroup)) {
				mPid = ((Byte) ((MuxGroup) mentry).getItems().get(0))
						.byteValue();
			}

			this.newDriver.setSlotActive(port, mPid);
			mentry.configure(3, true);
		}

		// Every endpoint id in the cache is recorded as a peer host pointing at its endpoint,
		// including ids resolved during this call.
		Enumeration streamCacheKeys = socketCache.keys();
		while (streamCacheKeys.hasMoreElements()) {
			EntryList rKey = (EntryList) streamCacheKeys.nextElement();
			Vector cache = (Vector) socketCache.get(rKey);
			Enumeration streamCacheValues = cache.elements();
			while (streamCacheValues.hasMoreElements()) {
				Byte pid = (Byte) streamCacheValues.nextElement();

				service.setPeerHost(pid.byteValue(), rKey);
			}
		}

		// Section tags are gathered from every service in the device manager's streaming list, so
		// removeUnlistedServices receives the tags of all of them and not only this service's.
		Vector allSectionTags = new Vector(0);
		Vector entries = DeviceManager.getInstance().getStreamingListView().getItems();

		Iterator v = entries.iterator();

		while (v.hasNext()) {
			VegaMuxService ms = (VegaMuxService) v.next();
			Vector tags = ms.getSectionTags();

			allSectionTags.addAll(tags);
		}

		removeUnlistedServices(allSectionTags);
		// Clearing dirty last means an exception thrown earlier leaves the service marked dirty.
		service.setDirty(false);
	}

}
