/*
 * Writes a multiplexed output service to the device driver and reads it back into VegaMuxService
 * objects. On the write path `createOutput` stores an endpoint route, then for each multiplex
 * either a section message (`buildSectionEntry`) or channel groups (`buildStreamDescriptors`),
 * then component, simulcrypt and key-stream entries, then table updates. One host-to-endpoint-id
 * cache is shared across all of these steps. On the read path `loadServiceTables` maps every
 * session option value to its session, and `createServiceTable` sorts each route's channel groups
 * into buckets, then rebuilds filters from section messages through `addSectionServices`. Both
 * paths use the same encodings: the endpoint id sits in the block or message type, the id the
 * driver assigns becomes a filter priority or group item, and GroupDescriptors carry the
 * simulcrypt routing.
 */
package com.cytaria.polarplusmanager.vegamux;

import zenraro.NetException;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.BaseStream;
import zenraro.application.user.RowItem;
import zenraro.application.user.UserActionAbortException;
import zenraro.newDriver.commands.DataBlock;
import zenraro.newDriver.commands.DescriptorBlock;
import zenraro.newDriver.commands.IpAddressInfo;
import zenraro.newDriver.commands.TableDescriptor;
import zenraro.newDriver.descriptors.Descriptor2;
import zenraro.newDriver.descriptors.GroupDescriptor;
import zenraro.tables.PmtTable;
import zenraro.tables.Table;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.CloneableBase;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.ServiceBinding;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.SimpleClone;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All device access goes through `newDriver`, which is inherited from MultiplexManager. The read
 * side and the write side share item layouts: channel groups are DataBlocks holding
 * DescriptorBlock entries, and section messages are TableDescriptors holding DescriptorBlock
 * records.
 */
public class MultiplexOutputBuilder extends MultiplexManager {

	public MultiplexOutputBuilder(AbstractDevice device, int type) throws NoPermissionException,
			LicenceException2
	{
		super(device, type);
		// Each of the five filter codes below is mapped to 0. A capacity of 0 only sets the
		// initial size; the table grows as keys are put.
		Hashtable filters = new Hashtable(0);
		
		filters.put(new Integer(0x09000050), new Integer(0));
		filters.put(new Integer(0x09000051), new Integer(0));
		filters.put(new Integer(0x09000052), new Integer(0));
		filters.put(new Integer(0x09000060), new Integer(0));
		filters.put(new Integer(0x09000061), new Integer(0));
		
		// This must follow `super(...)`, because `newDriver` is inherited state that the
		// superclass constructor runs before this body.
		this.newDriver.setFilters(filters);
	}
	
	/**
	 * Writes one channel group per endpoint id resolved for the group's host, and returns the
	 * driver-assigned ids in the same order. A single DataBlock is built with one DescriptorBlock
	 * whose start and end index are both the group's channel. Before each store, the block's type
	 * and the entry's subkind are set to the current endpoint id, and the same object is passed
	 * again. When routing has services, one GroupDescriptor is attached to the block, so every
	 * store carries it. Example: endpoint ids [3, 5] give two stores and two returned ids.
	 */
	private Vector buildStreamDescriptors(byte slotId, MuxGroup group,
			RoutingTable routing, Hashtable idCache) throws NetException {
		GroupDescriptor groupDescriptor;
		EntryList host = group.getHost();
		// `idCache` caches endpoint ids per EntryList, so groups sharing an entry list resolve only
		// once per `createOutput` run. An empty cached list is kept here, unlike in
		// `buildSectionEntry`.
		Vector endpointIds = (Vector)idCache.get(host);
		
		if(endpointIds == null) {
			endpointIds = this.resolveIdsForService(host, group.getChannel());
			idCache.put(host, endpointIds);
		} // if
		
		// Collects one driver-assigned group id per endpoint id.
		Vector groupIds = new Vector(0);
		
		// Value 0 is also the value `assignPidsToFilters` gives its blocks.
		DataBlock block = new DataBlock();
		block.setValue(0);
		
		DescriptorBlock entry = new DescriptorBlock();
		entry.setStartIndex(group.getChannel());
		entry.setEndIndex(group.getChannel());
		
		block.addEntry(entry);
		
		// With no routing, or routing whose service list is empty, no GroupDescriptor is attached.
		if(routing == null || routing.getAllServices().size() == 0) 
			groupDescriptor = null;
		 else {
			groupDescriptor = new GroupDescriptor();
			
			CaDescriptor caDescriptor = routing.getDescriptor();
			
			// The group id is the CA descriptor's service id. `addServiceComponents` reverses this
			// by calling `findComponent(getGroupId())`.
			groupDescriptor.setGroupId(caDescriptor.getServiceId());
			
			Enumeration allKeys = routing.getKeys();
			
			while(allKeys.hasMoreElements()) {
				CloneableBase key = (CloneableBase)allKeys.nextElement();
			
				// Keys that are not ServiceBinding are skipped. A routing table with no
				// ServiceBinding keys therefore yields a descriptor that has a group id but no
				// entries.
				if(!(key instanceof ServiceBinding)) continue;			
				
				ServiceBinding serviceBinding = (ServiceBinding)key;
				ServiceDescriptor service = serviceBinding.getService();
				
				Vector channelIds = new Vector(0);
				Vector channels = serviceBinding.getChannels();
				Enumeration channelEnum = channels.elements();
				
				while(channelEnum.hasMoreElements()) {
					ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
					Short channelId = new Short(channelInfo.getServiceId());
					channelIds.add(channelId);
				}
				
					
				 // Maps the bound service's id to the service ids of its channels.
				 // `addServiceComponents` reads this back through `getGroups()`.
				 groupDescriptor.addEntries(service.getId(), channelIds);
			}
			
			block.addDescriptor(groupDescriptor);
		}	
		
		// An empty endpoint id list stores nothing and returns an empty vector.
		Enumeration idEnum = endpointIds.elements();
		
		while(idEnum.hasMoreElements()) {
			Byte endpointId = (Byte)idEnum.nextElement();
			block.setType(endpointId.byteValue());
			entry.setSubkind(endpointId.byteValue());
			// Each call gets its own group id from the driver. Only the block type and the entry
			// subkind differ between calls.
			byte groupId = this.storeChannelGroup(slotId, block);
			groupIds.add(new Byte(groupId));
		} // while
		
		return groupIds;
	}
	
	/**
	 * Rebuilds a MuxGroup for channel `channel` from its stored channel groups (`blocks`: id to
	 * DataBlock). `blocks` is never empty, because `createServiceTable` creates each inner table
	 * only when it puts an entry.
	 */
	private static void addServiceComponents(short channel, Hashtable blocks,
			Hashtable ecmStreams, VegaMuxService service, SimulcryptConfig configuration,
			Hashtable sessions)
	{
		// The table holder's owner must be a ServiceTableCache, or this cast fails.
		ServiceTableCache cache = (ServiceTableCache)service.getTableHolder()
				.getOwner();
		Multiplex multiplex = null;
    	boolean found = false;
    	
    	// Picks the first multiplex that has exactly one stream and finds `channel` among its
    	// streams. Multiplexes with more than one stream are never matched here.
    	for(Enumeration mux = cache.getServices().elements(); mux.hasMoreElements() && !found; ) {
    		Multiplex candidate = (Multiplex)mux.nextElement();
    		
    		if(candidate.getStreamCount() == 1)
    			if(candidate.findStream(channel) != null) {
    				found = true;
    				multiplex = candidate;
    			} // if
    	} // for
    	
    	// With no matching multiplex nothing is added to the service, not even peer host mappings.
    	if(multiplex == null) return;
		
		MuxGroup muxGroup = new MuxGroup();
		muxGroup.setChannel(channel);
		MuxPeer peer = null;
		Vector groupIds = new Vector(blocks.size());
		
		// Every stored group id is kept as a MuxGroup item. `peer` is looked up only while it is
		// still null, so every id is mapped to the host of the first session found.
		for(Enumeration idEnum = blocks.keys(); idEnum.hasMoreElements();) {
			Byte groupId = (Byte)idEnum.nextElement();
			groupIds.add(groupId);
			
			if(peer == null)
				peer = (MuxPeer)sessions.get(groupId);
			
			service.setPeerHost(groupId.byteValue(), peer.getHost());
		} // for
		
		EntryList host = peer.getHost();
		
		// An owner is assigned only when the entry list has none. It is chosen by the link type of
		// the first 0x85 program descriptor in table 2 of the multiplex service: 2 gives a
		// ServiceTableCache, 3 gives a CopyableValue, and any other value leaves it null.
		if(host.getOwner() == null) {
			PmtTable pmt = (PmtTable)cache.getTableByIdAndId((byte)2, multiplex.getServiceId());
			DescriptorList programDescriptors = pmt.getProgramDescriptors();
			OrionDescriptor orionDescriptor = 
			 	(OrionDescriptor)programDescriptors.findFirst((byte)0x85);
			
			if(orionDescriptor != null) {
				switch(orionDescriptor.getLinkType()) {
					case 2: {
						host.setOwner(new ServiceTableCache());
					} break;
					
					case 3: {
						host.setOwner(new CopyableValue());
					} break;
				} // switch
			} // if
		} // if
		
			
		muxGroup.setHost(host);
		muxGroup.setItems(groupIds);
		// The MuxGroup is registered under the multiplex's service id. `createOutput` finds it
		// there and writes it back through `buildStreamDescriptors`.
		service.putServiceInfo(multiplex.getServiceId(), muxGroup);
		
		// Descriptors are read only from the first block. `buildStreamDescriptors` attaches the
		// same GroupDescriptor to every block it stores for a channel.
		DataBlock firstBlock = (DataBlock)blocks.elements().nextElement();
		RoutingTable routing = null;
		Enumeration descriptorEnum = firstBlock.getDescriptors().elements();
		
		// A block-level GroupDescriptor rebuilds the service-wide routing. If there are several,
		// each later one replaces the routing built by the earlier one.
		while(descriptorEnum.hasMoreElements()) {
			Descriptor2 descriptor = (Descriptor2)descriptorEnum.nextElement();
			
			if(descriptor instanceof GroupDescriptor) {
				GroupDescriptor groupDescriptor = (GroupDescriptor)descriptor;
				routing = new RoutingTable();
				
				CaDescriptor ca = configuration.findComponent(groupDescriptor.getGroupId());
				routing.setDescriptor(ca);
				
				// An active CA descriptor gets a single SimpleClone key instead of per-service
				// bindings.
				if(ca.isActive())
					routing.setServices(new SimpleClone(), new Vector(0));
				else {
					Hashtable groups = groupDescriptor.getGroups();
					
					// For each service id in the descriptor, its channel ids are matched against
					// the channels listed under this CA descriptor in `ecmStreams`. Ids that match
					// no channel are dropped.
					for(Enumeration groupKeys = groups.keys(); groupKeys.hasMoreElements();) {
						Integer serviceKey = (Integer)groupKeys.nextElement();
						ServiceDescriptor svc = configuration.findService(
								serviceKey.intValue());
						ServiceBinding binding = new ServiceBinding(svc);
						Vector channelIds = (Vector)groups.get(serviceKey);
						
						for(Enumeration channelIdEnum = channelIds.elements(); channelIdEnum.hasMoreElements();) {
	
							Short channelId = (Short)channelIdEnum.nextElement();
							
							// `ecmStreams` maps a CaDescriptor to its Vector of ChannelInfo.
							Vector channels = (Vector)ecmStreams.get(ca);
							
							for(Enumeration channelEnum = channels.elements(); channelEnum.hasMoreElements();) {
								ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
								
								if(channelInfo.getServiceId() == channelId.shortValue()) {
									// Records the channel's service id as a service-level pid of
									// the multiplex. The channel is enabled only when
									// `hasComponentPid` reports it after that add.
									cache.addServicePid(multiplex.getServiceId(), channelInfo.getServiceId());
									
									if(cache.hasComponentPid(
											multiplex.getServiceId(), channelInfo.getServiceId()))
										channelInfo.setEnabled(true);
									binding.addChannel(channelInfo);
									// Only the first channel with a matching service id is bound.
									break;
								} // if
							} //for
						} 
						
						routing.setServices(binding, new Vector(0));
					} // for
				} // else
			} // if
		} // while
		
		// Entry-level GroupDescriptors add per-stream keys, indexed by the entry's end index.
		descriptorEnum = firstBlock.getEntries().elements();
	
		while(descriptorEnum.hasMoreElements()) {
			DescriptorBlock entry = (DescriptorBlock)descriptorEnum.nextElement();
			Enumeration descriptors = entry.getDescriptors().elements();
			
			while(descriptors.hasMoreElements()) {
				Descriptor2 descriptor = (Descriptor2)descriptors.nextElement();
				
				if(descriptor instanceof GroupDescriptor) {
					GroupDescriptor groupDescriptor = (GroupDescriptor)descriptor;
					
					// An empty descriptor sends the stream index to `addToAllKeys`, but only when
					// a routing table already exists. An empty descriptor seen before any routing
					// is ignored.
					if(groupDescriptor.getLength() == 0) {
						if(routing != null)
							routing.addToAllKeys(entry.getEndIndex());
						continue;
					} // if
					
					CaDescriptor ca;
					
					// The first non-empty descriptor creates the routing table if no block-level
					// descriptor did. Later descriptors reuse that CA descriptor and ignore their
					// own group id.
					if(routing == null) {
						routing = new RoutingTable();
						ca = configuration.findComponent(groupDescriptor.getGroupId());
						routing.setDescriptor(ca);
					} // if
					else
						ca = routing.getDescriptor();
					
					if(ca.isActive())
						routing.addKeyToService(entry.getEndIndex(), 
								new SimpleClone());
					else {
						Hashtable groups = groupDescriptor.getGroups();
						
						for(Enumeration groupKeys = groups.keys(); groupKeys.hasMoreElements();) {
							Integer serviceKey = (Integer)groupKeys.nextElement();
							ServiceDescriptor svc = configuration.findService(serviceKey.intValue());
							ServiceBinding binding = new ServiceBinding(svc);
							Vector channelIds = (Vector)groups.get(serviceKey);
							
							for(Enumeration channelIdEnum = channelIds.elements(); channelIdEnum.hasMoreElements();) {
								Short channelId = (Short)channelIdEnum.nextElement();
								
								Vector channels = (Vector)ecmStreams.get(ca);
								
								for(Enumeration channelEnum = channels.elements(); channelEnum.hasMoreElements();) {
									ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
									
									if(channelInfo.getServiceId() == channelId.shortValue()) {	
										// Here the pid is recorded per component, keyed by both
										// the multiplex service id and the stream index.
										cache.addComponentPid(multiplex.getServiceId(), entry.getEndIndex(), 
												channelInfo.getServiceId());
										
										if(cache.hasComponentEcmPid(
												multiplex.getServiceId(), 
												entry.getEndIndex(), channelInfo.getServiceId()))
											channelInfo.setEnabled(true);
										
										binding.addChannel(channelInfo);
										break;
									} // if
								} // for
							}
							routing.addKeyToService(entry.getEndIndex(), 
									binding);
						} // for
					} // else
				} // if
			} // while
		} // while
		
		// Routing is stored only if at least one non-empty GroupDescriptor was seen.
		if(routing != null)
			service.putSimulcryptService(multiplex.getServiceId(), routing);
	}
	
	/**
	 * Rebuilds one VegaMuxService from the items stored under endpoint route `slotId`. Channel
	 * groups are loaded first, then section messages.
	 */
	private VegaMuxService createServiceTable(byte slotId, Hashtable sessions,
			SimulcryptConfig configuration, Vector connections, Hashtable ecmStreams) throws Exception
	{
		VegaMuxService service = new VegaMuxService();
		EntryList tableHolder = service.getTableHolder();
		// Loads the route's entry list into the new service's table holder and returns a status
		// byte. The status is applied with a second argument of 2, the same call `createOutput`
		// makes with status 1.
		byte status = this.loadEndpointRoute(slotId, tableHolder);
		
		service.setSlotId(slotId);
		service.setLabelAndEncoding(tableHolder.getLabel(), tableHolder.getEncoding());
		service.setStatus(status, (byte)2);
		
		this.applyServiceInformation(slotId, service, sessions);
		Hashtable keyStreamGroups = new Hashtable(0);
		Hashtable componentGroups = new Hashtable(0);
		Hashtable otherGroups = new Hashtable(0);
		Hashtable flagGroups = new Hashtable(0);
		// The address and port of the first connection config identify key-stream groups. With no
		// connections they stay null and 0, and `equals(null)` is false, so no group lands in
		// `keyStreamGroups`.
		InetAddress address = null;
		int port = 0;
		
		if(connections.size() > 0) {
			ConnectionConfig firstConnection = (ConnectionConfig)connections.firstElement();
			address = firstConnection.getAddress();
			port = firstConnection.getPort();
		}
			
		
		// Ids of every channel group stored under this route.
		Vector groupIds = this.listChannelIds(slotId);
		
		for(int i = 0; i < groupIds.size(); ++i) {
			boolean found = false;
			Byte groupId = (Byte)groupIds.get(i);
			DataBlock block = this.fetchChannelGroup(slotId, groupId.byteValue());
			// The block type holds the endpoint id it was stored with. `sessions` maps that id,
			// boxed as a Byte, to the session whose option values include it.
			MuxSession session = (MuxSession)sessions.get(block.getType());
			Enumeration channels;
			
			// Kind 0 is sorted into three buckets. A group whose address and port match a
			// simulcrypt component goes to `componentGroups`, even if it also matches the first
			// connection config. A match with that config goes to `keyStreamGroups`, and everything
			// else to `otherGroups`. Kind 1 is grouped by session flags, which `addServiceComponents`
			// takes as the channel.
			// Other kinds are ignored.
			switch(session.getKind()) {
				case 0: {
					channels = ecmStreams.elements();
					
					// The search stops at the first ChannelInfo in any ECM stream list whose
					// address and port both match the session's.
					while(channels.hasMoreElements() && !found) {
						Vector channelList = (Vector)channels.nextElement();
						Enumeration channelEnum = channelList.elements();
						
						while(channelEnum.hasMoreElements() && !found) {
							ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
							found = session.getAddress().equals(channelInfo.getAddress()) &&
									session.getPort() == channelInfo.getPort();
						}
					}
					
					if(found) componentGroups.put(groupId, block);
					else if(session.getAddress().equals(address) && session.getPort() == port)
						keyStreamGroups.put(groupId, block);
					else otherGroups.put(groupId, block);
					break;
				}
				
				case 1: {
					Short flags = new Short(session.getFlags());
					Hashtable flagGroup = (Hashtable)flagGroups.get(flags);
					
					if(flagGroup == null) {
						flagGroup = new Hashtable(0);
						flagGroups.put(flags, flagGroup);
					}
					
					flagGroup.put(groupId, block);
				}					
			}
		}
		
		// The buckets are applied in this order: key streams, components, plain channel groups,
		// and then one MuxGroup per flag value.
		this.bindKeyStreams(connections, keyStreamGroups, service, configuration, sessions);
		linkComponents(ecmStreams, componentGroups, service, sessions);
		applyChannelGroups(otherGroups, service, sessions);
		
		for(Enumeration flagEnum = flagGroups.keys(); flagEnum.hasMoreElements();) {
			Short flags = (Short)flagEnum.nextElement();
			Hashtable flagGroup = (Hashtable)flagGroups.get(flags);
			
			addServiceComponents(flags.shortValue(), flagGroup, ecmStreams, 
					service, configuration, sessions);
		}
		
		// Section messages are read after all channel groups. Each message id becomes the priority
		// of the filter it rebuilds, just as `createOutput` uses the id returned by
		// `buildSectionEntry` as the priority.
		Vector sectionIds = this.newDriver.listSectionIds(slotId);
	
		for(int i = 0; i < sectionIds.size(); ++i) {
			Byte sectionId = (Byte)sectionIds.get(i);
			TableDescriptor message = this.fetchMessage(slotId, sectionId.byteValue());
			addSectionServices(sectionId.byteValue(), message, ecmStreams, service, configuration,
					sessions);
		}
		
		return service;
	}
	
	/**
	 * These four overrides pass straight to `newDriver`. They are final, so subclasses can't route
	 * storage elsewhere.
	 */
	@Override
	protected final TableDescriptor fetchMessage(byte slotId, byte messageId)
			throws NetException
	{
		return this.newDriver.readMessage(slotId, messageId);
	}
	
	@Override
	protected final byte storeMessage(byte slotId, TableDescriptor message)
			throws NetException
	{
		return this.newDriver.storeMessage(slotId, message);
	}
	
	@Override
	protected final DataBlock fetchChannelGroup(byte slotId, byte groupId)
			throws NetException
	{
		return this.newDriver.readChannelGroup(slotId, groupId);
	}
	
	@Override
	protected final byte storeChannelGroup(byte slotId, DataBlock group)
			throws NetException
	{
		return this.newDriver.storeChannelGroup(slotId, group);
	}
	
	/**
	 * Pid-keyed record helpers used by `updateServiceRecords` and `getServiceRecords`.
	 */
	protected final void addRecord(IpAddressInfo info) throws NetException {
		this.newDriver.addRecord(info);
	}
	
	protected final IpAddressInfo getRecord(short pid) throws NetException {
		return this.newDriver.getRecord(pid);
	}
	
	protected final void removeRecord(IpAddressInfo info) throws NetException {
		this.newDriver.removeRecord(info);
	}
	
	/**
	 * Deletes a record by its pid alone, for records that no longer have a matching descriptor.
	 */
	protected final void removeRecordByPid(short pid) throws NetException {
		this.newDriver.deleteRecord(pid);
	}

	/**
	 * First maps each component group's endpoint id to its session's host. Then every ECM channel
	 * whose service id equals the start index of some group's first entry gets that group's
	 * endpoint id as its stream type and the group id as its scramble mode. This mirrors
	 * `assignPidsToFilters`, which writes one such group per component and stores the group id as
	 * the component's scramble mode.
	 */
	protected static void linkComponents(Hashtable ecmStreams, Hashtable groups, VegaMuxService service,
			Hashtable sessions)
	{
		for(Enumeration groupEnum = groups.elements(); groupEnum.hasMoreElements();) {
			DataBlock group = (DataBlock)groupEnum.nextElement();
			// The lookup uses a Byte key, which is how `loadServiceTables` fills `sessions`.
			MuxPeer peer = (MuxPeer)sessions.get(new Byte(group.getType()));
			
			service.setPeerHost(group.getType(), peer.getHost());
		}
		
		Enumeration streamEnum = ecmStreams.elements();
		
		while(streamEnum.hasMoreElements()) {
			Vector channels = (Vector)streamEnum.nextElement();
			Enumeration channelEnum = channels.elements();
			
			while(channelEnum.hasMoreElements()) {
				ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
				Enumeration idEnum = groups.keys();
				
				while(idEnum.hasMoreElements()) {
					Byte groupId = (Byte)idEnum.nextElement();
					DataBlock group = (DataBlock)groups.get(groupId);
					// Each group must hold at least one entry, as the blocks written by
					// `assignPidsToFilters` do.
					DescriptorBlock firstEntry = (DescriptorBlock)group
							.getEntries().firstElement();
					// Several groups can match one channel, and the last one enumerated wins.
					if(firstEntry.getStartIndex() == channelInfo.getServiceId()) {
						channelInfo.setStreamType(group.getType());
						channelInfo.setScrambleMode(groupId.byteValue());
					}
				}
			}												  
		} // while
	}
	
	/**
	 * Writes one channel group per simulcrypt component. All of them go to the endpoint resolved
	 * from the first component's address and port, with range mode 1 and a ServiceTableCache
	 * owner. The new host and its ids go into `idCache`, so `createOutput` later maps those ids to
	 * this host. An empty component list does nothing.
	 */
	protected final void assignPidsToFilters(byte slotId, Vector components,
			Hashtable idCache)	throws NetException
	{
		if(components.size() > 0) {
			ChannelInfo first = (ChannelInfo)components.firstElement();
			AddressRange range = new AddressRange(first.getAddress(),
					first.getPort());		
			range.setMode((byte)1);
			EntryList host = new EntryList(new ServiceTableCache(), range);
			Vector endpointIds = this.resolveEndpointIds(host);
			idCache.put(host, endpointIds);
			// Only the first resolved endpoint id is used. `Vector.firstElement` throws
			// NoSuchElementException if the list is empty.
			byte endpointId = ((Byte)endpointIds.firstElement()).byteValue();
			Enumeration componentEnum = components.elements();
			
			while(componentEnum.hasMoreElements()) {
				ChannelInfo component = (ChannelInfo)componentEnum.nextElement();
				DataBlock block = new DataBlock();
				block.setType(endpointId);
				block.setValue(0);
				
				DescriptorBlock entry = new DescriptorBlock();
				entry.setStartIndex(component.getServiceId());
				entry.setEndIndex(component.getServiceId());
				// The block type and the entry subkind both carry the endpoint id, matching what
				// `buildStreamDescriptors` writes.
				entry.setSubkind(endpointId);
				
				block.addEntry(entry);
				
				byte groupId = this.storeChannelGroup(slotId, block);
				
				// The group id stored as scramble mode is what `removeStream` later passes to
				// `removeEcmEntry`. The component is then marked not dirty.
				component.setScrambleMode(groupId);
				component.setDirty(false);
			} // while
		} // if
	}	
	
	/**
	 * Rebuilds a MuxFilter and its routing from one section message, as the inverse of
	 * `buildSectionEntry`. Each record maps its filter key (start index) to its pid (end index),
	 * and records with the high flag set become members. Example: a record with start index 7 and
	 * end index 256, flagged high, gives mapping entry 7 to 256 and member 256. The message id
	 * passed in as `priority` becomes the filter's priority.
	 */
	protected static void addSectionServices(byte priority, TableDescriptor message,
			Hashtable ecmStreams, VegaMuxService service, SimulcryptConfig configuration,
			Hashtable sessions)
	{
		ServiceTableCache cache = (ServiceTableCache)service.getTableHolder()
				.getOwner();
		MuxFilter filter = new MuxFilter();
		// Message flags carry the filter channel, and the start index carries the multiplex
		// service id.
		filter.setChannel(message.getFlags());
		filter.setSlot(message.getStartIndex());
		
		MuxPeer peer = (MuxPeer)sessions.get(new Byte(message.getType()));
		service.setPeerHost(message.getType(), peer.getHost());
		filter.setHost(peer.getHost());
		
		Vector members = new Vector(0);
		Hashtable mapping = new Hashtable(0);
		Enumeration recordEnum = message.getRecords().elements();
		
		while(recordEnum.hasMoreElements()) {
			DescriptorBlock record = (DescriptorBlock)recordEnum.nextElement();
			mapping.put(new Short(record.getStartIndex()), new Short(record.getEndIndex()));
			
			// High-flag records are members. Those of kind 0, which is the stream slot written by
			// `buildSectionEntry`, are also recorded in the cache as service pids.
			if(record.isFlagHigh()) {
				members.add(new Short(record.getEndIndex()));
				
				if(record.getKind() == 0)
					cache.addServicePid(message.getStartIndex(), record.getEndIndex());
			} // if
		} // while
		
		// Version and length hold the PMT pid's filter key and the PMT pid itself, so the PMT pid
		// gets its own mapping entry.
		mapping.put(new Short(message.getVersion()), new Short(message.getLength()));
		filter.setMapping(mapping);
		filter.setMembers(members);
		filter.setPriority(priority);
		// The status read from the message goes to `configure`. `createOutput` configures entries
		// with 1 when it writes them.
		filter.configure(message.getStatus(), false);
		service.putServiceInfo(message.getStartIndex(), (MuxEntry)filter);
		
		RoutingTable routing = null;
		Enumeration descriptorEnum = message.getDescriptors().elements();
		
		// Descriptors that apply to the whole service
		while(descriptorEnum.hasMoreElements()) {
			Descriptor2 descriptor = (Descriptor2)descriptorEnum.nextElement();
			
			if(descriptor instanceof GroupDescriptor) {
				GroupDescriptor groupDescriptor = (GroupDescriptor)descriptor;
				routing = new RoutingTable();
				
				// This is the same reconstruction as in `addServiceComponents`, keyed here by the
				// message's start index instead of the multiplex's service id.
				CaDescriptor ca = configuration.findComponent(groupDescriptor.getGroupId());
				routing.setDescriptor(ca);
				
				if(ca.isActive())
					routing.setServices(new SimpleClone(), new Vector(0));
				else {
					Hashtable groups = groupDescriptor.getGroups();
					
					for(Enumeration groupKeys = groups.keys(); groupKeys.hasMoreElements();) {
						Integer serviceKey = (Integer)groupKeys.nextElement();
						ServiceDescriptor svc = configuration.findService(
								serviceKey.intValue());
						ServiceBinding binding = new ServiceBinding(svc);
						Vector channelIds = (Vector)groups.get(serviceKey);
						
						for(Enumeration channelIdEnum = channelIds.elements(); channelIdEnum.hasMoreElements();) {
							Short channelId = (Short)channelIdEnum.nextElement();
							
							Vector channels = (Vector)ecmStreams.get(ca);
							
							for(Enumeration channelEnum = channels.elements(); channelEnum.hasMoreElements();) {
								ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
								
								if(channelInfo.getServiceId() == channelId.shortValue()) {
									cache.addServicePid(message.getStartIndex(), channelInfo.getServiceId());
									
									if(cache.hasComponentPid(
											message.getStartIndex(), channelInfo.getServiceId()))
										channelInfo.setEnabled(true);
									binding.addChannel(channelInfo);
									break;
								} // if
							} // for
						} // for
						
						routing.setServices(binding, new Vector(0));
					} // for
				} // else
			} // if
		} // while
		
		// Descriptors attached to each elementary stream
		Enumeration streamEnum = message.getRecords().elements();
		
		while(streamEnum.hasMoreElements()) {
			DescriptorBlock record = (DescriptorBlock)streamEnum.nextElement();
			Enumeration descriptors = record.getDescriptors().elements();
			
			while(descriptors.hasMoreElements()) {
				Descriptor2 descriptor = (Descriptor2)descriptors.nextElement();
				
				if(descriptor instanceof GroupDescriptor) {
					GroupDescriptor groupDescriptor = (GroupDescriptor)descriptor;
					
					// `buildSectionEntry` writes an empty descriptor for a pid listed in the
					// routing's `getAllServices()`. Here that pid goes back through
					// `addToAllKeys`, but only if a routing table already exists.
					if(groupDescriptor.getLength() == 0) {
						if(routing != null)
							routing.addToAllKeys(record.getEndIndex());
						continue;
					} // if
					
					CaDescriptor ca;
					
					// The first non-empty descriptor creates the routing table if no message-level
					// descriptor did. Later descriptors reuse its CA descriptor.
					if(routing == null) {
						routing = new RoutingTable();
						ca = configuration.findComponent(groupDescriptor.getGroupId());
						routing.setDescriptor(ca);
					} // if
					else
						ca = routing.getDescriptor();
					
					if(ca.isActive())
						routing.addKeyToService(record.getEndIndex(), 
								new SimpleClone());
					else {
						Hashtable groups = groupDescriptor.getGroups();
						
						for(Enumeration groupKeys = groups.keys(); groupKeys.hasMoreElements();) {
							Integer serviceKey = (Integer)groupKeys.nextElement();
							ServiceDescriptor svc = configuration.findService(serviceKey.intValue());
							ServiceBinding binding = new ServiceBinding(svc);
							Vector channelIds = (Vector)groups.get(serviceKey);
							
							for(Enumeration channelIdEnum = channelIds.elements(); channelIdEnum.hasMoreElements();) {
								Short channelId = (Short)channelIdEnum.nextElement();
								
								Vector channels = (Vector)ecmStreams.get(ca);
								
								for(Enumeration channelEnum = channels.elements(); channelEnum.hasMoreElements();) {
									ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
									
									if(channelInfo.getServiceId() == channelId.shortValue()) {
										cache.addComponentPid(message.getStartIndex(), record.getEndIndex(), 
												channelInfo.getServiceId());
										
										if(cache.hasComponentEcmPid(
												message.getStartIndex(), 
												record.getEndIndex(), channelInfo.getServiceId()))
											channelInfo.setEnabled(true);
										
										binding.addChannel(channelInfo);
										break;
									} // if
								} // for
							} // for
							routing.addKeyToService(record.getEndIndex(), 
									binding);
						} // for
					} // else
				} // if
			} // while
		} // while
		
		// Routing is stored only if at least one non-empty GroupDescriptor was seen.
		if(routing != null)
			service.putSimulcryptService(message.getStartIndex(), routing);
	}
	
	/**
	 * Writes one section message for `multiplex` and returns the id the driver assigned. That
	 * id becomes the filter priority.
	 */
	protected final byte buildSectionEntry(byte slotId, Multiplex multiplex,
			MuxFilter filter, RoutingTable routing, Hashtable idCache)
			throws NetException
	{
		EntryList host = filter.getHost();
		Vector endpointIds = (Vector)idCache.get(host);
		
		if(endpointIds == null || endpointIds.size() == 0) {
			endpointIds = resolveEndpointIds(host);
			idCache.put(host, endpointIds);
		}
		
		// Whether cached or freshly resolved, only the first endpoint id is used, both for the
		// message type and for every record's subkind.
		byte endpointId = ((Byte)endpointIds.firstElement()).byteValue();
		TableDescriptor message = new TableDescriptor();
		
		message.setNameAndEncoding(multiplex.getName(), multiplex.getNameCharset());
		message.setType(endpointId);
		message.setFlags(filter.getChannel());
		// Version gets the filter key of the PMT pid. `addSectionServices` puts the
		// version-to-length pair back into the mapping.
		message.setVersion(filter.findKeyByValue(multiplex.getPmtPid()));
		message.setStartIndex(multiplex.getServiceId());
		message.setLength(multiplex.getPmtPid());
		
		GroupDescriptor groupDescriptor = null;
		
		Vector allServices = new Vector(0);
		
		if(routing != null) {
			allServices = routing.getAllServices();
			
			// A message-level GroupDescriptor is added only when routing has services.
			// `addSectionServices` turns it back into the service-wide routing.
			if(allServices.size() != 0) {
				CaDescriptor caDescriptor = routing.getDescriptor();
				
				groupDescriptor = new GroupDescriptor();
				groupDescriptor.setGroupId(caDescriptor.getServiceId());
				
				Enumeration keys = routing.getKeys();
				
				while(keys.hasMoreElements()) {
					CloneableBase key = (CloneableBase)keys.nextElement();
					
					if(!(key instanceof ServiceBinding)) continue;
					
					ServiceBinding binding = (ServiceBinding)key;
					ServiceDescriptor svc = binding.getService();
					Vector channelIds = new Vector(0);
					Vector channels = binding.getChannels();
					Enumeration channelEnum = channels.elements();
					
					while(channelEnum.hasMoreElements()) {
						ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
						Short channelId = new Short(channelInfo.getServiceId());
						channelIds.add(channelId);
					}
					
					
					groupDescriptor.addEntries(svc.getId(), channelIds);
				} // while
				
				message.addEntry(groupDescriptor);
			}
		}
		
		final short pcrPid = multiplex.getPcrPid();
		
		Vector records = new Vector(0);
		DescriptorBlock record = null;
		Vector streams = multiplex.getStreams();
		Enumeration streamEnum = streams.elements();
		
		while(streamEnum.hasMoreElements()) {
			ChannelKey stream = (ChannelKey)streamEnum.nextElement();
			
			// streams in slot 0 are only sent when there is no simulcrypt routing
			if(stream.getSlot() == 0 && (stream.getSlot() != 0 || routing != null))
				continue ;
			
			record = new DescriptorBlock();
			// Kind carries the stream slot. `addSectionServices` records kind-0, high-flag records
			// in the cache as service pids.
			record.setKind(stream.getSlot());
			short pid = stream.getPid();
			short filterKey = filter.findKeyByValue(pid);
			// High means the pid is a filter member, and mid means it is the PCR pid. Low is set
			// on every stream record and cleared only on the separate PCR record added below.
			record.setFlagHigh(filter.containsMember(new Short(pid)));
			record.setFlagMid(pid == pcrPid);
			record.setFlagLow(true);
			record.setStartIndex(filterKey);
			record.setEndIndex(pid);
			record.setSubkind(endpointId);
			record.setId(filter.getChannel());
			
			// A pid listed in all services gets an empty GroupDescriptor. A pid with its own keys
			// gets a descriptor listing its ServiceBinding channels. Any other pid gets no
			// descriptor.
			if(routing != null)
				if(allServices.contains(new Short(pid)))
					record.addDescriptor(new GroupDescriptor());
				else if(routing.hasService(pid)) {
					CaDescriptor ca = routing.getDescriptor();
					GroupDescriptor streamDescriptor = new GroupDescriptor();
					
					streamDescriptor.setGroupId(ca.getServiceId());
					
					for(Enumeration keys = routing.getKeysForService(pid).elements();
						keys.hasMoreElements();) {
						CloneableBase key = (CloneableBase)keys.nextElement();
						
						if(!(key instanceof ServiceBinding)) continue;	
						
						ServiceBinding binding = (ServiceBinding)key;
						ServiceDescriptor svc = binding.getService();
						Vector channelIds = new Vector(0);
						Vector channels = binding.getChannels();
						Enumeration channelEnum = channels.elements();
						
						while(channelEnum.hasMoreElements()) {
							ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
							Short channelId = new Short(channelInfo.getServiceId());
							channelIds.add(channelId);
						}
						
						
						streamDescriptor.addEntries(svc.getId(), channelIds);
					} // for
					
					record.addDescriptor(streamDescriptor);
				}
	
			records.add(record);
		}
		
		// When the PCR pid is not among the streams, a record just for it is added, with mid set
		// and low cleared.
		if(multiplex.findStream(pcrPid) == null) {
			record = new DescriptorBlock();
			record.setFlagMid(true);
			record.setFlagLow(false);
			record.setStartIndex(filter.findKeyByValue(pcrPid));
			record.setEndIndex(pcrPid);
			record.setSubkind(endpointId);
			record.setId(filter.getChannel());
			records.add(record);
		}
		
		message.setRecords(records);
		// Returns the id the driver assigned, which the caller uses as the filter priority.
		return this.storeMessage(slotId, message);
	}
	
	/**
	 * Rebuilds one VegaMuxService per service id the driver lists, in that order, and runs
	 * `cleanupServices` on each before adding it. Failures are logged by exception type and
	 * rethrown unchanged, so the caller never gets a partial list.
	 */
	public Vector loadServiceTables(SimulcryptConfig configuration, Vector connections,
			Hashtable ecmStreams) throws Exception {
		Vector services = new Vector(0);
		
		try {
			Vector sessionList = this.collectSocketBindings();		
			Hashtable sessions = new Hashtable(0);
			Enumeration sessionEnum = sessionList.elements();

			while(sessionEnum.hasMoreElements()) {
				MuxSession session = (MuxSession)sessionEnum.nextElement();
				Enumeration optionValues = session.getOptionValues();
			
				// Every option value of a session maps to that session. A later session with the
				// same value replaces an earlier one.
				while(optionValues.hasMoreElements())
					sessions.put((Byte)optionValues.nextElement(), session);
			}
				
			Vector serviceIds = this.newDriver.listServiceIds();
			
			for(int i = 0; i < serviceIds.size(); ++i) {
				Byte serviceId = (Byte)serviceIds.get(i);
				VegaMuxService service = createServiceTable(serviceId.byteValue(), sessions, configuration, connections,
						ecmStreams);
				service.cleanupServices();
				services.add(service);
			} 
		} catch(NetException ne) {
			LOGGER.error("Error loading the streaming services configured : ",ne);
			throw ne;
		} catch(LicenceException ce){
			// The licence error code is logged together with the message.
			LOGGER.error("Error loading the streaming services configured : CODE: "
					+ ce.getErrorCode() + " -- " + ce.getMessage(), ce);
			throw ce;
		}catch(Exception e) {
			LOGGER.error("Error loading the streaming services configured",e);
			throw e;
		}
		
		return services;
	}
	
	@Override
	public void createOutput(BaseStream stream, ProgressDialog progress)
			throws UserActionAbortException, NetException
	{
		// Only VegaMuxService streams are accepted; any other BaseStream fails this cast.
		VegaMuxService service = (VegaMuxService)stream;
		
		byte priority;
	
		if(progress != null)
			progress.reportProgress("Creating Output", 10.0f);
		
		// The route id the driver assigns is the slot that every later write in this method uses.
		byte slotId = this.storeEndpointRoute(service.getTableHolder());
		
		service.setSlotId(slotId);
		// Status 1 and the disabled state are set before anything else is written, and nothing in
		// this method enables the service again.
		service.setStatus(1, (byte)2);
		service.setEnabled(false);
		
		// Shared by every step below. It maps each EntryList host to its endpoint ids, and at the
		// end every id in it is mapped to its host on the service.
		Hashtable idCache = new Hashtable(0);
	
		if(progress != null)
			progress.reportProgress("Creating Multiplexed services", 30.0f);
			
		ServiceTableCache cache = (ServiceTableCache)service.getTableHolder()
				.getOwner();
		
		Enumeration multiplexEnum = cache.getServices().elements();
		
		// Each multiplex is written according to its service info. A MuxFilter becomes one section
		// message whose id becomes its priority, and a MuxGroup becomes channel groups whose ids
		// become its items.
		while(multiplexEnum.hasMoreElements()) {
			Multiplex multiplex = (Multiplex)multiplexEnum.nextElement();
			RoutingTable routing = service.getSimulcryptService(multiplex.getServiceId());
			MuxEntry entry = service.getServiceInfo(multiplex.getServiceId());
			
			if(entry instanceof MuxFilter) {
				MuxFilter filter = (MuxFilter)entry;
				priority = this.buildSectionEntry(slotId, multiplex, filter, routing, idCache);
				filter.setPriority(priority);
			} // if
			else if(entry instanceof MuxGroup) {
				MuxGroup group = (MuxGroup)entry;
				Vector groupIds = this.buildStreamDescriptors(slotId, group, routing, idCache);
				group.setItems(groupIds);
			} // else if
			
			// Every written entry is configured with 1, the same status set on the service above.
			entry.configure(1, false);
		} // while
		
		Enumeration componentKeys = service.getComponentKeys().elements();
		
		while(componentKeys.hasMoreElements()) {
			ChannelTiming componentKey = (ChannelTiming)componentKeys.nextElement();
			
			MuxFilter filter = (MuxFilter)service.getComponentInfo(componentKey);
		
			// Each component filter is written through `buildSelectedPidRecord`, and the returned
			// id becomes its priority.
			priority = this.buildSelectedPidRecord(slotId, componentKey, filter, idCache);
			
			filter.setPriority(priority);
		} // while
		
		// Simulcrypt components and key streams are written after the multiplex entries, and both
		// receive the shared `idCache`.
		this.assignPidsToFilters(slotId, service.getSimulcryptComponents(), idCache);
		this.registerKeyStreams(slotId, service.getAllEcmRoutes(), idCache);
		
		if(progress != null)
			progress.reportProgress("Sending Service Information", 30.0f);

		// A snapshot of each table's state on the service, keyed by table, for `sendTableUpdates`.
		Hashtable tableStates = new Hashtable(0);
		Enumeration tableKeys = cache.getTableKeys();
		
		while(tableKeys.hasMoreElements()) {
			Table table = (Table)tableKeys.nextElement();
			tableStates.put(table, service.getTableState(table));
		}
		
		this.sendTableUpdates(slotId, tableStates, idCache);
		// Runs last, so every host added to the cache by the earlier steps is mapped to each of
		// its endpoint ids.
		Enumeration hostEnum = idCache.keys();
		EntryList host;
		
		while(hostEnum.hasMoreElements()) {
			host = (EntryList)hostEnum.nextElement();
			Vector endpointIds = (Vector)idCache.get(host);
			Enumeration idEnum = endpointIds.elements();
			
			while(idEnum.hasMoreElements()) {
				Byte endpointId = (Byte)idEnum.nextElement();
				service.setPeerHost(endpointId.byteValue(), host);
			}
		}
	}
	
	@Override
	public void removeStream(VegaMuxService service, Multiplex multiplex)
		throws NetException
	{
		MuxFilter muxFilter;
		// A MuxFilter's priority is the id of its stored section message, so its ECM entries are
		// cleared under that id.
		MuxEntry muxEntry = service.getServiceInfo(multiplex.getServiceId());
		
		if(muxEntry instanceof MuxFilter) {
			muxFilter = (MuxFilter)muxEntry;
			this.newDriver.clearEcmEntries(service.getSlotId(),
					muxFilter.getPriority());
		} // if
		
		RoutingTable routing = service.getSimulcryptService(multiplex.getServiceId());
		
		// Collects each distinct ChannelInfo bound in the routing, first from `getKeys()` and then
		// from `getAllKeys()`. `contains` uses equals, so a channel bound in both is removed only
		// once.
		if(routing != null) {
			Vector channels = new Vector(0);
			Enumeration keys = routing.getKeys();
			
			while(keys.hasMoreElements()) {
				CloneableBase key = (CloneableBase)keys.nextElement();
				
				if(!(key instanceof ServiceBinding)) continue;
				
				ServiceBinding binding = (ServiceBinding)key;
				Enumeration channelEnum = binding.getChannels().elements();
				
				while(channelEnum.hasMoreElements()) {
					ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
					
					if(!channels.contains(channelInfo))
						channels.add(channelInfo);
				}
			}
			
			Vector allKeys = routing.getAllKeys();
			Enumeration en = allKeys.elements();
			
			while(en.hasMoreElements()) {
				CloneableBase key = (CloneableBase)en.nextElement();
				
				if(!(key instanceof ServiceBinding)) continue;
				
				ServiceBinding binding = (ServiceBinding)key;
				Enumeration channelEnum = binding.getChannels().elements();
				
				while(channelEnum.hasMoreElements()) {
					ChannelInfo channelInfo = (ChannelInfo)channelEnum.nextElement();
					
					if(!channels.contains(channelInfo))
						channels.add(channelInfo);
				}
			}
			
			en = channels.elements();
			
			while(en.hasMoreElements()) {
				ChannelInfo channelInfo = (ChannelInfo)en.nextElement();
				// The scramble mode holds the channel-group id set by `assignPidsToFilters` or
				// `linkComponents`.
				this.newDriver.removeEcmEntry(service.getSlotId(), channelInfo.getScrambleMode());
			}
			
			// Only the first channel's stream type, which is its endpoint id from
			// `linkComponents`, is released.
			if(channels.size() > 0) {
				ChannelInfo first = (ChannelInfo)channels.firstElement(); 
				this.newDriver.release(first.getStreamType());
			}
		} // if
		
		// The multiplex is dropped from the service only after all of its driver entries are
		// cleared.
		service.removeService(multiplex.getServiceId());
		this.collectTablesForService(service);
	}
	
	/**
	 * Keeps the driver's pid records in line with the given CaDescriptors, matching them by
	 * service id. A descriptor without a record gets one added. A valid descriptor with a record
	 * has that record removed. Every descriptor is then marked invalid, and any record whose id
	 * appears in no descriptor is deleted by pid. Example: records 10 and 20, with descriptors 10
	 * (valid) and 30, remove 10, add 30, and delete 20.
	 */
	public final void updateServiceRecords(Enumeration descriptors) throws NetException {
		Vector serviceIds = new Vector(0);
		// Read once before any change, so records added in the loop are not seen by the final
		// sweep.
		Vector records = this.getServiceRecords();
		
		while(descriptors.hasMoreElements()) {
			boolean found = false;
			CaDescriptor descriptor = (CaDescriptor)descriptors.nextElement();
			serviceIds.add(new Short(descriptor.getServiceId()));
			
			Enumeration recordEnum = records.elements();
			
			while(recordEnum.hasMoreElements()) {
				CaDescriptor record = (CaDescriptor)recordEnum.nextElement();
			
				if(record.getServiceId() == descriptor.getServiceId()) {
					found = true;
					break;
				}
			}
					
			// Family, index and port carry the service id, version and key index.
			// `getServiceRecords` reads index and port back into version and key index.
			IpAddressInfo info = new IpAddressInfo();
			info.setFamily(descriptor.getServiceId());
			info.setIndex(descriptor.getVersion());
			info.setPort(descriptor.getKeyIndex());

			if(found) {
				if(descriptor.isValid())
					this.removeRecord(info);
			} // if
			else
				this.addRecord(info);
			
			descriptor.setValid(false);
		} // while
		
		Enumeration recordEnum = records.elements();
		
		while(recordEnum.hasMoreElements()) {
			CaDescriptor record = (CaDescriptor)recordEnum.nextElement();
			
			// `contains` compares with `equals`, so the boxed id must be a Short like the entries
			// added to `serviceIds`.
			if(!serviceIds.contains(record.getServiceId()))
				this.removeRecordByPid(record.getServiceId());
		} // while
	}
	
	/**
	 * Builds one CaDescriptor per pid the driver lists. Each pid is passed to the CaDescriptor
	 * constructor, and the record's port and index become the key index and version.
	 * `updateServiceRecords` compares these descriptors' service ids with its own and deletes
	 * unmatched records by that id.
	 */
	public final Vector getServiceRecords() throws NetException {
		Vector records = new Vector(0);
		Vector pids = this.newDriver.listRecordPids();
		Enumeration pidEnum = pids.elements();
		
		while(pidEnum.hasMoreElements()) {
			short pid = ((Short)pidEnum.nextElement()).shortValue();
			IpAddressInfo info = this.getRecord(pid);
			CaDescriptor descriptor = new CaDescriptor(pid);
			descriptor.setKeyIndex(info.getPort());
			descriptor.setVersion(info.getIndex());
			records.add(descriptor);
		} // while
		
		return records;
	}
}
