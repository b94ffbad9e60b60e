package com.cytaria.polarplusmanager.muxmod;

import zenraro.application.user.UserActionAbortException;
import zenraro.application.user.AddressConfig;
import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.NetException;
import zenraro.newDriver.commands.DescriptorBlock;
import zenraro.newDriver.commands.EntryRecord;
import zenraro.newDriver.commands.SocketAddressInfo;
import zenraro.newDriver.commands.TableDescriptor;
import zenraro.newDriver.commands.PeerAddress;
import zenraro.newDriver.commands.DataBlock;
import zenraro.newDriver.descriptors.AddressDescriptor;
import zenraro.newDriver.descriptors.AddressPairDescriptor;
import zenraro.tables.IdPair;
import zenraro.tables.TableEntry;
import zenraro.tables.Table;
import zenraro.tables.PatTable;
import zenraro.tables.PmtTable;
import zenraro.tables.IndexedTable;
import zenraro.tables.EntrySection;

import com.cytaria.polarplusmanager.dao.Endpoint;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;
import com.cytaria.polarplusmanager.vegamux.MuxEntry;
import com.cytaria.polarplusmanager.vegamux.ServiceRef;
import com.cytaria.polarplusmanager.vegamux.MuxSession;
import com.cytaria.polarplusmanager.vegamux.MuxFilter;
import com.cytaria.polarplusmanager.vegamux.MuxPeer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @class MuxModuleDriver
 * @brief Device controller for the multiplexer module.
 *
 * Extends DeviceController for the multiplexing module giving
 * support for the manipulation of the module's stream and service data.
 */
public final class MuxModuleDriver extends DeviceController
{
    // Constructors.

    /**
     * Creates the DeviceController with a given Device and Slot.
     * Constraints:  Device != null && slot value within the device's number of slots.
     *
     * @param      device - A Device reference.
     * @param      slot a slot ID in the Device.
     * @exception  NoPermissionException if there are no permissions to communicate.
     * @exception  LicenceException2 if the base controller cannot be created.
     */
    public MuxModuleDriver(AbstractDevice device, int slot) throws NoPermissionException, LicenceException2
    {
        super(device, slot);
        // Identifiers allowed by the driver.
        Hashtable protocols = new Hashtable(0);
        // Only the keys mark allowed identifiers; every value is 0.
        protocols.put(new Integer(150995024), new Integer(0));
        protocols.put(new Integer(150995025), new Integer(0));
        protocols.put(new Integer(150995026), new Integer(0));
        protocols.put(new Integer(150995040), new Integer(0));
        protocols.put(new Integer(150995041), new Integer(0));
        protocols.put(new Integer(150995042), new Integer(0));
        newDriver.setAllowedIds(protocols);
    }

    // API Methods.

    /**
     * Loads a service's configuration and status.
     *
     * @param endpoint ID of the configuration thread on the module.
     * @param sessions Sessions of the module, keyed by their endpoint IDs.
     * @return service A multiplexer configuration service.
     * @exception Exception if the service could not be loaded.
     */
    private MultiInputMux buildService(byte endpoint,
                                       Hashtable sessions) throws Exception
    {
        MultiInputMux service = null;
        // The device type selects the service implementation.
        if (this.deviceType == 20)
        {
            // MuxConfig must be assignable to MultiInputMux; every other device type gets the base
            // class.
            service = new MuxConfig();
        }
        else
        {
            service = new MultiInputMux();
        }
        EntryList config = service.getTableHolder();
        // Loading the generic configuration.
        byte status = addRoute(endpoint, config);
        service.setSlotId(endpoint);
        service.setName(config.getLabel(), config.getEncoding());
        service.setRouteMode(status, (byte) 2);
        // Tables and routes are loaded before the descriptor and entry loops, which add filters to
        // the same service.
        this.updateServiceInformation(endpoint, service, sessions);
        // Linking the descriptors and filters.
        Hashtable sdts = new Hashtable(0);
        Vector descriptorKeys = this.getServiceIds(endpoint);
        for (int j = 0; j < descriptorKeys.size(); j++)
        {
            Byte serviceId = (Byte) descriptorKeys.get(j);
            DataBlock serviceDescriptor = this.getServiceDescriptor(endpoint, serviceId.byteValue());
            MuxSession session = (MuxSession) sessions.get(new Byte(serviceDescriptor.getType()));
            // Sessions made by createEndpointGroups always have kind 0, so from getServices every
            // descriptor whose endpoint was found is kept; an endpoint ID missing from sessions
            // throws here.
            if (session.getKind() == 0)
            {
                sdts.put(serviceId, serviceDescriptor);
            }
        }
        linkServiceDescriptors(sdts, service, sessions);
        // Loading the multiplexed services.
        Vector serviceKeys = this.newDriver.getTableIds(endpoint);
        for (int k = 0; k < serviceKeys.size(); k++)
        {
            // Getting a multiplexed service and associating a filter with it.
            Byte serviceIndex = (Byte) serviceKeys.get(k);
            TableDescriptor table = this.getTableEntry(endpoint, serviceIndex.byteValue());
            registerServiceEntry(serviceIndex.byteValue(), table, service, sessions);
        }
        return service;
    }

    /**
     * Adds a peer address to the Device configuration.
     *
     * @param address Destination address of the protocol.
     * @return the ID assigned by the module.
     * @exception NetException if the driver operation fails.
     */
    private byte registerEndpoint(PeerAddress address) throws NetException
    {
        return this.newDriver.addPeerAddress(address);
    }

    /**
     * Reads the configuration of a high end protocol.
     *
     * @param protocol Protocol ID whose configuration we want to read.
     * @return Protocol configuration.
     * @exception NetException if the driver operation fails.
     */
    private SocketAddressInfo getServiceConfig(byte protocol) throws NetException
    {
        return this.newDriver.readAddressInfo(protocol);
    }

    /**
     * Adds the configuration of a high end protocol.
     *
     * @param config Protocol configuration.
     * @return the ID of the protocol assigned by the module.
     * @exception NetException if the driver operation fails.
     */
    private byte addServiceConfig(SocketAddressInfo config) throws NetException
    {
        return this.newDriver.writeAddressInfo(config);
    }

    /**
     * Releases a registered protocol.
     *
     * @param peer Protocol whose release is desired.
     * @exception NetException if the driver operation fails.
     */
    private void releaseEndpoint(byte peer) throws NetException
    {
        this.newDriver.release(peer);
    }

    /**
     * Reads a table entry of a configuration protocol.
     *
     * @param index ID of the configuration protocol.
     * @param channel ID of the table entry.
     * @return Table descriptor.
     * @exception NetException if the driver operation fails.
     */
    private TableDescriptor getTableEntry(byte index, byte channel) throws NetException
    {
        return this.newDriver.readTableEntry(index, channel);
    }

    /**
     * Adds a table entry to the service's configuration protocol.
     *
     * @param index ID of the configuration thread on the module.
     * @param entry New table entry to add to the module's configuration.
     * @return the value returned by the module.
     * @exception NetException if the driver operation fails.
     */
    private byte addTableEntry(byte index, TableDescriptor entry) throws NetException
    {
        return this.newDriver.writeTableEntry(index, entry);
    }

    /**
     * Gets the indexes of the SDTs registered in the mux.
     *
     * @param configId ID of the high end protocol configuration.
     * @return list of indexes of the SDTs.
     * @exception NetException if the driver operation fails.
     */
    private Vector getServiceIds(byte configId) throws NetException
    {
       return this.newDriver.getServiceIdList(configId);
    }

    /**
     * Reads the SDT information from the mux.
     *
     * @param protocol ID of the high end protocol configuration.
     * @param index ID of the service descriptor table whose values we want.
     * @exception NetException if the driver operation fails.
     */
    private DataBlock getServiceDescriptor(byte protocol, byte index) throws NetException
    {
       return this.newDriver.readDataBlock(protocol, index);
    }

    /**
     * Adds a service descriptor table entry to the configuration data of a thread.
     *
     * @param protocol ID of the high end protocol configuration.
     * @param serviceDescription Service Descriptor information to set in the protocol.
     * @return the value returned by the module.
     * @exception NetException if the driver operation fails.
     */
    private byte addServiceDescriptor(byte protocol, DataBlock serviceDescription) throws NetException
    {
        return this.newDriver.writeDataBlock(protocol, serviceDescription);
    }

   /**
     * Builds the session containers of the module's endpoints of type 0.
     *
     * @return list of session containers.
     * @exception Exception if the endpoints could not be read.
     */
    private Vector createEndpointGroups() throws Exception
    {
        Vector services = new Vector(0);
        Vector endpoints = this.newDriver.getEndpointIds();
        for (int k = 0; k < endpoints.size(); k++)
        {
            Byte endpoint = (Byte) endpoints.get(k);
            PeerAddress config = this.newDriver.readPeerAddress(endpoint.byteValue());
            // Peers of any other type get no session, so lookups by their ID in buildService find
            // nothing.
            if (config.getType() == 0)
            {
                InetSocketAddress address = config.getSocketAddress();
                AddressRange adr = new AddressRange(address.getAddress(), address.getPort());
                // Mode 2 is the mode addRoute gives to family 1.
                adr.setMode((byte) 2);
                // Creating a general session container.
                EntryList multi = new EntryList(new ServiceTableCache(), adr);
                MuxSession ms = new MuxSession();
                ms.setKind((byte) 0);
                ms.setHost(multi);
                // getServices indexes the session by its option values, so the endpoint ID stored
                // here is the key later lookups use.
                ms.putOption(address.getPort(), endpoint.byteValue());
                services.add(ms);
            }
        }
        return services;
    }

    /**
     * Registers the first address of a destination list on the module.
     *
     * @param existingService the destination list
     * @return list with the ID of the registered endpoint
     * @throws NetException if the driver operation fails
     */
    private Vector resolveEndpointIds(EntryList existingService) throws NetException
    {
        Vector endpoints = new Vector(0);
        // Only the first entry of the list is registered, at the lowest port of its range and with
        // peer type 0, the only type createEndpointGroups keeps when reading peers back.
        AddressRange goal = (AddressRange) existingService.getFirstEntry();
        endpoints.add(Byte.valueOf(this.registerEndpoint(new PeerAddress((byte) 0,
                                                               goal.getAddress(),
                                                               goal.getMinPort()))));
        return endpoints;
    }

    /**
     * Reads the route configuration of a configuration thread into a destination list.
     *
     * @param threadId ID of the configuration thread on the module.
     * @param destinations Destination list to fill in.
     * @return the scope value of the configuration.
     * @exception NetException if the driver operation fails.
    */
    private byte addRoute(byte threadId, EntryList destinations) throws NetException
    {
        SocketAddressInfo config = this.getServiceConfig(threadId);
        destinations.setLabelAndEncoding(config.getName(), config.getDomain());
        AddressRange destination = new AddressRange(config.getInetAddress(), config.getPort());
        // Sets the Mode of the Address Range object.
        if (config.getFamily() == 0)
        {
            destination.setMode((byte) 1);
        }
        else if (config.getFamily() == 1)
        {
            destination.setMode((byte) 2);
        }
        destinations.addEntry(destination);
        // The timeout is kept on the owner of the list, not on the range, and createRoute reads it
        // from the same place.
        destinations.getOwner().setTimeout(config.getTimeout());
        // The scope becomes the first argument of setRouteMode in buildService.
        return config.getScope();
    }

    /**
     * Creates and loads a route configuration.
     *
     * @param route An object describing the mapping of the route.
     * @return the ID of the new configuration thread.
     * @exception NetException if the driver operation fails.
    */
    private byte createRoute(EntryList route) throws NetException
    {
        SocketAddressInfo config = new SocketAddressInfo();
        config.setNames(route.getLabel(), route.getEncoding());
        AddressRange serviceAddress = (AddressRange) route.getFirstEntry();
        config.setInetAddress(serviceAddress.getAddress());
        // Setting the port and communication type.
        config.setPort(serviceAddress.getMinPort());
        // Every mode other than 1 is sent as family 1, so such a range comes back from addRoute
        // with mode 2.
        if (serviceAddress.getMode() == 1)
        {
            config.setFamily((byte) 0);
        }
        else
        {
            config.setFamily((byte) 1);
        }
        config.setFlag((byte) 2);
        config.setTimeout(route.getOwner().getTimeout());
        config.setLevel((byte) 1);
        return this.addServiceConfig(config);
    }

    /**
     * Loads a multiplexing service entry into a service.
     *
     * @param id ID of the entry to register.
     * @param tableState Table entry read from the module.
     * @param application Service to which the entry will be transferred.
     * @param activeSessions Sessions of the module, keyed by their endpoint IDs.
     */
    private static void registerServiceEntry(byte id, TableDescriptor tableState,
                                            VegaMuxService application,
                                            Hashtable activeSessions)
    {
        ServiceTableCache tables = (ServiceTableCache) application.getTableHolder().getOwner();
        MuxFilter filter = new MuxFilter();
        filter.setChannel(tableState.getFlags());
        filter.setSlot(tableState.getStartIndex());
        // The table type holds the endpoint ID that buildServiceEntry wrote, so it must be a key
        // of activeSessions; an unknown ID ends in a NullPointerException here.
        MuxPeer serviceInfo = (MuxPeer) activeSessions.get(new Byte(tableState.getType()));
        application.setPeerHost(tableState.getType(), serviceInfo.getHost());
        filter.setHost(serviceInfo.getHost());
        // Adding filter values to the service.
        Vector sboPids = new Vector(0);
        Hashtable offsets = new Hashtable(0);
        Enumeration pids = tableState.getRecords().elements();
        while (pids.hasMoreElements())
        {
            DescriptorBlock sbo = (DescriptorBlock) pids.nextElement();
            // Every record maps its start index to its end index, flagged or not; only records
            // with the high flag also join the members list.
            offsets.put(new Short(sbo.getStartIndex()), new Short(sbo.getEndIndex()));
            if (sbo.isFlagHigh())
            {
                sboPids.add(new Short(sbo.getEndIndex()));
                if (sbo.getKind() == 0)
                {
                    // Now adding the PID to the session configuration.
                    tables.addServicePid(tableState.getStartIndex(), sbo.getEndIndex());
                }
            }
        }
        // The PMT pair goes into the same mapping as the stream records: buildServiceEntry writes
        // the PMT's mux PID as version and the PMT PID as length, so this restores that key and
        // value.
        offsets.put(new Short(tableState.getVersion()), new Short(tableState.getLength()));
        filter.setMapping(offsets);
        filter.setMembers(sboPids);
        // Priority holds the module's ID for this table entry; removeMultiplexedService hands it
        // back to the driver.
        filter.setPriority(id);
        filter.configure(tableState.getTag(), false);
        // The start index carries the service ID, so filters are stored per service ID, the same
        // key getServiceInfo is called with elsewhere in this class.
        application.addMuxFilterService(tableState.getStartIndex(), filter);
    }

    /**
     * Creates a multiplexing service entry on the module.
     *
     * @param id ID of the session on the device.
     * @param arraySbo Service information object to register.
     * @param entry Object to contain the descriptor of the entry.
     * @param appSessions Registered endpoint IDs, keyed by destination list.
     * @return the value returned by the module.
     * @exception NetException if the driver operation fails.
     */
    private byte buildServiceEntry(byte id, Multiplex arraySbo,
                                   MuxFilter entry,
                                   Hashtable appSessions) throws NetException
    {
        EntryList goal = entry.getHost();
        // appSessions is shared with the descriptor and table steps of the same createService
        // call, so each destination list is registered on the module at most once per call.
        Vector activeIps = (Vector) appSessions.get(goal);
        if (activeIps == null || activeIps.size() == 0)
        {
            activeIps = this.resolveEndpointIds(goal);
            appSessions.put(goal, activeIps);
        }
        // Only the first endpoint is used; resolveEndpointIds always returns a list of exactly
        // one.
        byte serviceIp = ((Byte) activeIps.firstElement()).byteValue();
        // Create the table entry and load the data.
        TableDescriptor serviceInfo = new TableDescriptor();
        serviceInfo.setNameAndEncoding(arraySbo.getName(), arraySbo.getNameCharset());
        serviceInfo.setType(serviceIp);
        serviceInfo.setFlags(entry.getChannel());
        // Version carries the mux-side key whose mapped value is the PMT PID; registerServiceEntry
        // reads it back into the filter mapping together with the length.
        serviceInfo.setVersion(entry.findKeyByValue(arraySbo.getPmtPid()));
        serviceInfo.setStartIndex(arraySbo.getServiceId());  // Service ID.
        serviceInfo.setLength(arraySbo.getPmtPid());  // PMT PID.
        short pcr = arraySbo.getPcrPid();
        // Parsing the PIDs of the service.
        Vector spts = new Vector(0);
        Vector pids = arraySbo.getStreams();
        Enumeration pidList = pids.elements();
        while (pidList.hasMoreElements())
        {
            ChannelKey serviceRef = (ChannelKey) pidList.nextElement();
            DescriptorBlock desc = new DescriptorBlock();
            desc.setKind(serviceRef.getSlot());  // Stream type.
            short realPid = serviceRef.getPid();
            short remoteIndex = entry.findKeyByValue(realPid);
            desc.setFlagHigh(entry.containsMember(Short.valueOf(realPid)));  // stream used.
            // When the PCR PID is also a listed stream, that stream's record is the one that
            // carries the PCR flag.
            desc.setFlagMid(realPid == pcr);  // PCR flag
            desc.setFlagLow(true);  // has a mapping.
            desc.setStartIndex(remoteIndex);  // Mux PID.
            desc.setEndIndex(realPid);  // Input PID.
            desc.setSubkind(serviceIp);
            desc.setId(entry.getChannel());
            spts.add(desc);
        }
        // Adding the PCR stream definition if it was not obtained from the PID list.
        if (arraySbo.findStream(pcr) == null)
        {
            DescriptorBlock pcrField = new DescriptorBlock();
            pcrField.setFlagMid(true);  // PCR flag
            pcrField.setFlagLow(false);  // has a mapping
            pcrField.setStartIndex(entry.findKeyByValue(pcr));  // Mux PID.
            pcrField.setEndIndex(pcr);  // Input PID.
            pcrField.setSubkind(serviceIp);
            pcrField.setId(entry.getChannel());
            spts.add(pcrField);
        }
        serviceInfo.setRecords(spts);
        // Adding the entry to the module.
        return this.addTableEntry(id, serviceInfo);
    }

    /**
     * Links the service descriptor tables read from the module to a service.
     *
     * @param sdtStates Table of SDT blocks, keyed by their index.
     * @param application Service to which the entries will be transferred.
     * @param activeSessions Sessions of the module, keyed by their endpoint IDs.
     */
    private static void linkServiceDescriptors(Hashtable sdtStates,
                                              VegaMuxService application,
                                              Hashtable activeSessions)
    {
        Enumeration sdtRecords = sdtStates.keys();
        while (sdtRecords.hasMoreElements())
        {
            Byte service = (Byte) sdtRecords.nextElement();
            DataBlock idBlock = (DataBlock) sdtStates.get(service);
            // The block type is an endpoint ID and must be a key of activeSessions.
            MuxPeer serviceInfo = (MuxPeer) activeSessions.get(new Byte(idBlock.getType()));
            application.setPeerHost(idBlock.getType(), serviceInfo.getHost());
            Enumeration filters = idBlock.getEntries().elements();
            while(filters.hasMoreElements())
            {
                DescriptorBlock serverBlock = (DescriptorBlock) filters.nextElement();
                // Finding the service to which the filter is associated.
                ChannelTiming key = new ChannelTiming();
                key.setChannelId(serverBlock.getStartIndex());
                ChannelTiming sdtKey = new ChannelTiming();
                sdtKey.setChannelId(serverBlock.getEndIndex());
                // The block's extra value becomes the table ID of the key that the filter is
                // looked up by.
                sdtKey.setTableId(idBlock.getExtra());
                // After putRoute, the entry for the same key is cast to MuxFilter and used at
                // once, so the route must leave a filter there or this throws.
                application.addComponentMapping(key, sdtKey, serviceInfo.getHost());
                // Updating the service entry.
                MuxFilter filter = (MuxFilter) application.getComponentInfo(sdtKey);
                filter.configure(idBlock.getFlags(), false);
                // Priority holds the SDT block's index on the module, the same kind of value
                // createService stores from buildServiceDescriptor.
                filter.setPriority(service.byteValue());
            }
        }
    }

    /**
     * Creates a service descriptor table entry on the module.
     *
     * @param threadId ID of the session on the device.
     * @param service Key of the descriptor.
     * @param entry Object containing the mapping of the entry.
     * @param appSessions Registered endpoint IDs, keyed by destination list.
     * @return the value returned by the module.
     * @exception NetException if the driver operation fails.
     */
    private byte buildServiceDescriptor(byte threadId, ChannelTiming service,
                                   MuxFilter entry,
                                   Hashtable appSessions) throws NetException
    {
        EntryList goal = entry.getHost();
        Vector activeIps = (Vector) appSessions.get(goal);
        if (activeIps == null || activeIps.size() == 0)
        {
            activeIps = this.resolveEndpointIds(goal);
            appSessions.put(goal, activeIps);
        }
        byte serviceIp = ((Byte) activeIps.firstElement()).byteValue();
        // Creates the SDT entry and loads the data.
        DataBlock serviceInfo = new DataBlock();
        serviceInfo.setType(serviceIp);
        serviceInfo.setValue(service.getTableId());
        Enumeration offsetList = entry.getMapping().elements();
        while (offsetList.hasMoreElements())
        {
            Short remoteIndex = (Short) offsetList.nextElement();
            // For each mapped value, the key found for it becomes the start index and the value
            // itself the end index.
            Short localPid = entry.findKeyByValue(remoteIndex);
            DescriptorBlock desc = new DescriptorBlock();
            desc.setStartIndex(localPid.shortValue());
            desc.setEndIndex(remoteIndex.shortValue());
            desc.setSubkind(serviceIp);
            serviceInfo.addEntry(desc);
        }
        // Adds the entry to the module.
        return this.addServiceDescriptor(threadId, serviceInfo);
    }

    /**
     * Loads the service information of a configuration thread into a service.
     *
     * @param localSession ID of the configuration thread on the module.
     * @param application Service to which the information will be transferred.
     * @param activeSessions Sessions of the module, keyed by their endpoint IDs.
     * @exception NetException if the driver operation fails.
     */
    private void updateServiceInformation(byte localSession,
                                          VegaMuxService application,
                                          Hashtable activeSessions) throws NetException
    {
        Hashtable tableState = this.newDriver.readServiceTables(localSession);
        LOGGER.info("Getting service information...");
        // Parsing the collection of values into the collection objects.
        Enumeration supportedDestinations = tableState.elements();
        while (supportedDestinations.hasMoreElements())
        {
            Vector entries = (Vector) supportedDestinations.nextElement();
            Enumeration entryList = entries.elements();
            while (entryList.hasMoreElements())
            {
                EntryRecord entry = (EntryRecord) entryList.nextElement();
                // Mode 0 records carry a table and mode 2 records a route, the same two modes
                // sendServiceUpdates writes; other modes are ignored.
                switch (entry.getMode())
                {
                    case 0:
                        Table service = entry.getPayload();
                        // For tables the record value is the maximum size; for routes below it is
                        // the timeout, matching what sendServiceUpdates writes.
                        service.setMaxSize(entry.getValue());
                        if (service instanceof PmtTable)
                        {
                            ((PmtTable) service).setPid(Short.valueOf(entry.getFlags()));
                        }
                        application.addTable(service);
                    break;
                    case 2:
                        // The record's extra value is the endpoint ID, so it must be a key of
                        // activeSessions.
                        MuxPeer wrapper = (MuxPeer) activeSessions.get(new Byte(entry.getExtra()));
                        application.setPeerHost(entry.getExtra(), wrapper.getHost());
                        EntryList host = wrapper.getHost();
                        // The timeout is set on the host's owner and so applies to everything
                        // sharing that owner.
                        host.getOwner().setTimeout(entry.getValue());
                        application.addSectionOwner(entry.getType(), host);
                    break;
                    default:
                    break;
                }
            }
        }
        // Adds an empty table 78 when it is missing and any service entry of table 66 is flagged.
        ServiceTableCache config = (ServiceTableCache) application.getTableHolder().getOwner();
        IndexedTable mapping = (IndexedTable) config.getTable((byte) 78);
        if (mapping == null)
        {
            // With no services listed, nothing is added.
            boolean anyReadOnly = false;
            Vector services = config.getServices();
            Enumeration serviceList = services.elements();
            while (serviceList.hasMoreElements())
            {
                Multiplex service = (Multiplex) serviceList.nextElement();
                // Table 66 must exist whenever the cache lists any service; a missing table throws
                // here. It is read back as the EntrySection the driver builds for table 66.
                EntrySection sdt = (EntrySection) config.getTable((byte) 66);
                TableEntry descriptor = sdt.findEntry(service.getServiceId());
                // The || stops testing once a flagged entry is found; until then findEntry must
                // return an entry for every service ID.
                anyReadOnly = anyReadOnly || descriptor.isReadOnly();
            }
            if (anyReadOnly)
            {
                application.addTable(new IndexedTable());
            }
        }
    }

    /**
     * Sends the state of the tables of a service to the module.
     *
     * @param configIndex ID of the configuration thread on the module.
     * @param tableState Table states, keyed by table.
     * @param activeSessions Registered endpoint IDs, keyed by destination list.
     * @exception NetException if the driver operation fails.
     */
    private void sendServiceUpdates(byte configIndex, Hashtable tableState,
                                   Hashtable activeSessions) throws NetException
    {
        // All records reach the module in one write, in Hashtable order, which is not defined.
        Vector serviceStates = new Vector(0);
        Enumeration supportedDestinations = tableState.keys();
        while (supportedDestinations.hasMoreElements())
        {
            Table service = (Table) supportedDestinations.nextElement();
            ServiceRef serviceStatus = (ServiceRef) tableState.get(service);
            switch (serviceStatus.getType())
            {
                case 0:
                    EntryRecord sdb = new EntryRecord();
                    sdb.setValue(service.getMaxSize());
                    sdb.setTableType(service.getType());
                    sdb.setMode((byte) 0);
                    sdb.setPayload(service);
                    serviceStates.add(sdb);
                break;
                case 2:
                    EntryList host = serviceStatus.getHost();
                    // Registering the destination if it has no endpoint yet.
                    Vector activeIps = (Vector) activeSessions.get(host);
                    // A destination without endpoints is registered here, and the new ID is stored
                    // in the caller's map so the caller can bind it afterwards.
                    if (activeIps == null || activeIps.size() == 0)
                    {
                        activeIps = this.resolveEndpointIds(host);
                        activeSessions.put(host, activeIps);
                    }
                    byte destinationId = ((Byte) activeIps.firstElement()).byteValue();
                    EntryRecord destination = new EntryRecord();
                    // For routes the flags carry the table ID and the value the timeout;
                    // updateServiceInformation reads the endpoint ID back from the extra value.
                    destination.setFlags(service.getId());
                    destination.setValue(host.getOwner().getTimeout());
                    destination.setTableType(service.getType());
                    destination.setMode((byte) 2);
                    destination.setExtra(destinationId);
                    // Table type and count are both set from the same table type.
                    destination.setCount(service.getType());
                    serviceStates.add(destination);
                break;
                default:
                break;
            }
        }
        this.newDriver.writeEntries(configIndex, serviceStates);
    }

    /**
     * Transfers the status of the tables into the module's state.
     *
     * @param application Service whose tables are transferred.
     * @exception NetException if the driver operation fails.
     */
    private void sendServiceState(VegaMuxService application) throws NetException
    {
        Vector tableState = new Vector(0);
        ServiceTableCache config = (ServiceTableCache) application.getTableHolder().getOwner();
        // Table 0 must exist; only services listed in its entries get their PMT sent.
        PatTable patState = (PatTable) config.getTable((byte) 0);
        tableState.add(config.getTable((byte) 0));
        // Adding the PMT tables of the services listed in the PAT.
        Vector serviceIds = patState.getEntries();
        Enumeration serviceIdValues = serviceIds.elements();
        while (serviceIdValues.hasMoreElements())
        {
            IdPair pair = (IdPair) serviceIdValues.nextElement();
            tableState.add((PmtTable) config.getTable((byte) 2, pair.getPrimaryId()));
        }
        tableState.add(config.getTable((byte) 66));
        // Table 64 is optional and left out when absent, while table 66 is always added.
        Table mappingTable = config.getTable((byte) 64);
        if (mappingTable != null)
        {
            tableState.add(mappingTable);
        }
        this.updateServiceRoutes(application, tableState);
    }

    /**
     * Returns the general Device configuration.
     *
     * @return an object with the device's configuration.
     */
    @Override
    public final AddressConfig readGeneralConfig() throws NetException
    {
        AddressConfig configuration = null;
        try
        {
            // The driver returns a fixed layout: name, active flag, server address and the list of
            // address pairs, at positions 0 to 3.
            Vector devConfig = this.newDriver.readGeneralConfigValues();
            configuration = new AddressConfig();
            // Loading the name of the device into the configuration.
            configuration.setName((String) devConfig.get(0));
            // Loading the activation status of the device into the configuration.
            configuration.setActive(((Boolean) devConfig.get(1)).booleanValue());
            // Loading the Server address into the configuration.
            configuration.setServerAddress(((AddressDescriptor) devConfig.get(2)).getAddress());
            // Loading the address configuration into the configuration.
            Vector addresses = (Vector) devConfig.get(3);
            for (int i = 0; i < addresses.size(); i++)
            {
                AddressPairDescriptor row = (AddressPairDescriptor) addresses.get(i);
                configuration.addAddressPair(row.getFirstAddress(),row.getSecondAddress());
            }
        }
        catch (NetException e)
        {
            // Driver errors pass through unchanged; only other errors, such as a wrong element
            // type or a missing position, become the generic NetException, without their cause.
            throw e;
        }
        catch (Exception e)
        {
            throw new NetException("Error getting the Device General Configuration");
        }
        return configuration;
    }

    /**
     * Sets the general Device configuration.
     *
     * @param control Control Object whose values will be set in the controlled device.
     * @param careful flag passed on to the driver.
     */
    @Override
    public final void writeGeneralConfig(AddressConfig control, boolean careful) throws NetException
    {
        try
        {
            Vector addressList = new Vector(1);
            AddressPairDescriptor addressPair = null;
            // With no addresses an empty list is sent.
            for (int i = 0; i < control.getAddressCount(); i++)
            {
                addressPair = new AddressPairDescriptor(control.getLocalHostAddress(i),
                                                         control.getRemoteHostAddress(i));
                addressList.add(addressPair);
            }
            this.newDriver.writeGeneralConfig(control.getName(), control.isActive(),
                                          control.getServerAddress(), addressList, careful);
        }
        catch (NetException e)
        {
            // Driver errors pass through unchanged; any other error becomes the generic
            // NetException, without its cause.
            throw e;
        }
        catch (Exception e)
        {
            throw new NetException("Error setting the Device General Configuration");
        }
    }

    /**
     * Returns the Device Firmware version; this module reports an empty string.
     *
     * @return an empty string.
     */
    @Override
    public final String getFirmwareVersion() throws NetException
    {
        return "";
    }

    /**
     * Returns the list of streaming services stored in the controlled module.
     *
     * @return Vector with each of the module's services.
     * @exception Exception if the services could not be loaded.
     */
    @Override
    public final Vector getServices() throws Exception
    {
        Vector streams = new Vector(0);
        try
        {
          // Reads the list of destinations from the device.
          Vector sessions = this.createEndpointGroups();
          Hashtable appSessions = new Hashtable(0);
          Enumeration srvIterator = sessions.elements();
          while (srvIterator.hasMoreElements())
          {
              MuxSession srv = (MuxSession) srvIterator.nextElement();
              Enumeration keySet = srv.getOptionValues();
              while (keySet.hasMoreElements())
              {
                  Byte threadKey = (Byte) keySet.nextElement();
                  // Sessions are indexed by each endpoint ID they hold, the key buildService looks
                  // them up by.
                  appSessions.put(threadKey, srv);
              }
          }
          // Creating application services and filters.
          Vector configIds = this.newDriver.getStreamingServiceIds();
          for (int i = 0; i < configIds.size(); i++)
          {
              Byte id = (Byte) configIds.get(i);
              // One failing service aborts the whole call; no partial list is returned.
              MultiInputMux srv = this.buildService(id.byteValue(), appSessions);
              streams.add(srv);
          }
        }
        catch (NetException exc)
        {
            LOGGER.error("Error loading the streaming services configured : ", exc);
            throw exc;
        }
        catch (Exception ex)
        {
            LOGGER.error("Error loading the streaming services configured", ex);
            throw ex;
        }
        return streams;
    }

    /**
     * Creates a service on the module.
     *
     * @param stream Service to create.
     * @param progress Progress listener, may be null.
     * @exception NetException if the driver operation fails.
     */
    @Override
    public final void createService(BaseStream stream, ProgressDialog progress) throws UserActionAbortException, NetException
    {
        VegaMuxService application = (VegaMuxService) stream;
        if (progress != null)
        {
            progress.setProgress("Creating Output", 10.0F);
        }
        // The route is created first because every later write uses the thread ID it returns.
        byte threadId = this.createRoute(application.getTableHolder());
        application.setSlotId(threadId);
        application.setRouteMode(1, (byte) 2);
        // The new service is left disabled, with route mode 1, the same value stopService sets.
        application.setEnabled(false);
        Hashtable appSessions = new Hashtable(0);
        if (progress != null)
        {
            progress.setProgress("Creating Multiplexed services", 30.0F);
        }
        ServiceTableCache config = (ServiceTableCache) application.getTableHolder().getOwner();
        Vector services = config.getServices();
        Enumeration serviceList = services.elements();
        while (serviceList.hasMoreElements())
        {
            Multiplex service = (Multiplex) serviceList.nextElement();
            MuxEntry entry = application.getServiceInfo(service.getServiceId());
            if (entry instanceof MuxFilter)
            {
                MuxFilter filter = (MuxFilter) entry;
                // The module's return value is kept as priority and later identifies this entry in
                // removeMultiplexedService.
                filter.setPriority(this.buildServiceEntry(threadId, service, filter, appSessions));
            }
            // Every listed service must have an entry in the application, filter or not, or this
            // throws.
            entry.configure(1, false);
        }
        Enumeration channelKeys = application.getComponentKeys().elements();
        while (channelKeys.hasMoreElements())
        {
            ChannelTiming key = (ChannelTiming) channelKeys.nextElement();
            MuxFilter filter = (MuxFilter) application.getComponentInfo(key);
            filter.setPriority(this.buildServiceDescriptor(threadId, key, filter, appSessions));
        }
        if (progress != null)
        {
            progress.setProgress("Sending Service Information", 30.0F);
        }
        Hashtable states = new Hashtable(0);
        Enumeration tables = config.getTables();
        while (tables.hasMoreElements())
        {
            Table table = (Table) tables.nextElement();
            states.put(table, application.getTableState(table));
        }
        this.sendServiceUpdates(threadId, states, appSessions);
        // Endpoint IDs registered during the steps above are bound to their destination lists only
        // at the end.
        Enumeration sessionIterator = appSessions.keys();
        while (sessionIterator.hasMoreElements())
        {
            EntryList host = (EntryList) sessionIterator.nextElement();
            Vector hostIds = (Vector) appSessions.get(host);
            Enumeration idIterator = hostIds.elements();
            while (idIterator.hasMoreElements())
            {
                application.setPeerHost(((Byte) idIterator.nextElement()).byteValue(), host);
            }
        }
    }

    /**
     * The device creates a service through createPmt (AbstractDevice.setService); on the module
     * that is createService.
     */
    @Override
    public final void createPmt(BaseStream stream, ProgressDialog progress) throws NetException
    {
        this.createService(stream, progress);
    }

    /**
     * Resets the currently connected Device.
     *
     * @exception NetException if the driver operation fails.
     */
    @Override
    public final void reset() throws NetException
    {
        this.newDriver.resetDriver();
    }

    /**
     * Sends the state of the given tables of a service to the module and
     * updates the service's endpoints.
     *
     * @param application Service whose tables are transferred.
     * @param tableState List of tables to transfer.
     * @exception NetException if the driver operation fails.
     */
    private void updateServiceRoutes(VegaMuxService application,
                                  Vector tableState) throws NetException
    {
        Hashtable states = new Hashtable(0);
        Hashtable activeSessions = new Hashtable(0);
        Enumeration supportedDestinations = tableState.elements();
        while (supportedDestinations.hasMoreElements())
        {
            Table state = (Table) supportedDestinations.nextElement();
            ServiceRef serviceStatus = application.getTableState(state);
            states.put(state, serviceStatus);
            if (serviceStatus.getType() == 2)
            {
                EntryList service = serviceStatus.getHost();
                // Creates the collection to store the endpoint IDs.
                Vector appSessionIds = new Vector(0);
                Enumeration keys = application.getEndpointIds(service).elements();
                while (keys.hasMoreElements())
                {
                    Byte streamId = (Byte) keys.nextElement();
                    appSessionIds.add(streamId);
                }
                // Routes with no known endpoints are left out of the map, so sendServiceUpdates
                // registers a new endpoint for them.
                if (appSessionIds.size() > 0)
                {
                    activeSessions.put(service, appSessionIds);
                }
            }
        }
        // Updating the state of the services into the device.
        this.sendServiceUpdates(application.getSlotId(), states, activeSessions);
        // This runs after the send so that endpoints registered during it are bound to their
        // destination lists as well.
        Enumeration serviceIterator = activeSessions.keys();
        while (serviceIterator.hasMoreElements())
        {
            EntryList routeList = (EntryList) serviceIterator.nextElement();
            Vector serviceRoutes = (Vector) activeSessions.get(routeList);
            Enumeration routeIterator = serviceRoutes.elements();
            while (routeIterator.hasMoreElements())
            {
                Byte streamId = (Byte) routeIterator.nextElement();
                application.setPeerHost(streamId.byteValue(), routeList);
            }
        }
    }

    /**
     * Disables an endpoint of the module.
     *
     * @param endpoint ID of the endpoint.
     * @exception NetException if the driver operation fails.
     */
    private void disableEndpoint(byte endpoint) throws NetException
    {
        this.newDriver.disable(endpoint);
    }

    /**
     * Disables every endpoint of the module that is not in the given list.
     *
     * @param validEndpoints IDs of the endpoints to keep.
     * @exception NetException if the driver operation fails.
     */
    public final void disableUnlistedEndpoints(Vector validEndpoints) throws NetException
    {
        Vector endpoints = this.newDriver.getEndpointIds();
        for (int j = 0; j < endpoints.size(); j++)
        {
            Byte endpoint = (Byte) endpoints.get(j);
            // contains uses equals, so validEndpoints must hold Byte objects; an Integer with the
            // same value never matches, and that endpoint is disabled. An empty list disables
            // every endpoint.
            if (!validEndpoints.contains(endpoint))
            {
                this.disableEndpoint(endpoint.byteValue());
            }
        }
    }

    /**
     * Removes a multiplexed service from a service on the mux module.
     *
     * @param service Object describing the service data.
     * @param mpegService Object describing the multiplexed service to remove.
     * @exception NetException if the driver operation fails.
     */
    public final void removeMultiplexedService(VegaMuxService service, Multiplex mpegService) throws NetException
    {
        MuxEntry sbo = service.getServiceInfo(mpegService.getServiceId());
        if (sbo instanceof MuxFilter)
        {
            MuxFilter filter = (MuxFilter) sbo;
            // The filter's priority is the module's entry ID stored by createService, passed with
            // the service's endpoint ID.
            this.newDriver.setPriority(service.getSlotId(), filter.getPriority());
        }
        // The service is removed locally before the state is sent, so the PAT and PMTs sent no
        // longer include it.
        service.removeService(mpegService.getServiceId());
        // Updating the service information in the module.
        this.sendServiceState(service);
    }

    /**
     * API method to disable a service.
     *
     * @param application Stream to disable in the Device.
     * @exception NetException if the driver operation fails.
     */
    @Override
    public final void disableService(BaseStream application) throws NetException
    {
        VegaMuxService stream = (VegaMuxService) application;
        this.releaseEndpoint(stream.getSlotId());
        // A version of -1 means there is no second endpoint to release; any other value is
        // released as an endpoint ID.
        if (stream.getVersion() != -1)
        {
            this.releaseEndpoint(stream.getVersion());
        }
    }

    /**
     * Starts a service on the module.
     *
     * @param stream Stream to start.
     * @exception NetException if the driver operation fails.
     */
    @Override
    public final void startService(BaseStream stream) throws NetException
    {
        if (stream instanceof VegaMuxService)
        {
            VegaMuxService application = (VegaMuxService) stream;
            this.newDriver.start(application.getSlotId());
            ServiceTableCache config = (ServiceTableCache) application.getTableHolder().getOwner();
            Vector services = config.getServices();
            Enumeration serviceList = services.elements();
            while (serviceList.hasMoreElements())
            {
                Multiplex service = (Multiplex) serviceList.nextElement();
                // Every listed service must have an entry or this throws.
                application.getServiceInfo(service.getServiceId()).configure(3, true);
            }
            application.setRouteMode(3, (byte) 0);
        }
        // Any stream gets route mode 3, but only a VegaMuxService is started on the module; for
        // one, the mode is set twice.
        stream.setRouteMode(3, (byte) 0);
    }

    /**
     * The device starts a service through enableService (AbstractDevice.startService); on the
     * module that is startService.
     */
    @Override
    public final void enableService(BaseStream stream) throws NetException
    {
        this.startService(stream);
    }

    /**
     * Stops a service on the module.
     *
     * @param stream Stream to stop.
     * @exception NetException if the driver operation fails.
     */
    @Override
    public final void stopService(BaseStream stream) throws NetException
    {
        if (stream instanceof VegaMuxService)
        {
            VegaMuxService application = (VegaMuxService) stream;
            this.newDriver.stop(application.getSlotId());
            ServiceTableCache config = (ServiceTableCache) application.getTableHolder().getOwner();
            Vector services = config.getServices();
            Enumeration serviceList = services.elements();
            while (serviceList.hasMoreElements())
            {
                Multiplex service = (Multiplex) serviceList.nextElement();
                // Every listed service must have an entry or this throws.
                application.getServiceInfo(service.getServiceId()).configure(1, true);
            }
            application.setRouteMode(1, (byte) 0);
        }
        // Any stream gets route mode 1, but only a VegaMuxService is stopped on the module.
        stream.setRouteMode(1, (byte) 0);
    }

    /**
     * Reads the SAP destinations of the module.
     *
     * @param destinations Container to which the destinations are added.
     * @exception NetException if the driver operation fails.
     */
    @Override
    public final void readDestinations(Vector destinations) throws NetException
    {
        InetAddress destinationAddress = null;
        int port = 0, timeout = 0;
        byte type = 1;
        try
        {
            Vector list = this.newDriver.readSapValues();
            // Only the port is always present; the type defaults to 1, and when more than two
            // values come back, positions 2 and 3 must both exist. With two values or fewer, the
            // address stays null and the timeout 0.
            port = ((Integer) list.get(0)).intValue();
            if (list.size() > 1)
            {
                type = ((Byte) list.get(1)).byteValue();
                if (list.size() > 2)
                {
                    destinationAddress = ((AddressDescriptor) list.get(2)).getAddress();
                    timeout = ((Integer) list.get(3)).intValue();
                }
            }
        }
        catch (NetException nex)
        {
            throw nex;
        }
        catch (Exception ex)
        {
            // Any error other than a driver error becomes this generic NetException, without its
            // cause.
            throw new NetException("General error getting the SAP configuration.");
        }
        // Creating the destinations state of the device.
        if ((type & 1) == 1)
        {
            // Each type bit adds its own endpoint, all on the same port; bits 4 and 2 also share
            // one address and timeout. Example: type 5 gives a plain endpoint and then one of type
            // 4.
            destinations.add(new Endpoint(port));
        }
        if ((type & 4) == 4)
        {
            Endpoint adr = new Endpoint(port);
            adr.setType((byte) 4);
            adr.setAddress(destinationAddress);
            adr.setTimeout(timeout);
            destinations.add(adr);
        }
        if ((type & 2) == 2)
        {
            Endpoint adr = new Endpoint(port);
            adr.setType((byte) 2);
            adr.setAddress(destinationAddress);
            adr.setTimeout(timeout);
            destinations.add(adr);
        }
    }

    /**
     * Sets the SAP destinations of the module.
     *
     * @param port SAP port.
     * @param destinations List of destinations, or null to clear them.
     * @exception NetException if the driver operation fails.
     */
    @Override
    public final void setDestinations(int port, Vector destinations) throws NetException
    {
        byte send = 0;
        InetAddress destinationAddress = null;
        int timeout = 0;
        if (destinations != null)
        {
            Enumeration destinationIterator = destinations.elements();
            while (destinationIterator.hasMoreElements())
            {
                Endpoint adr = (Endpoint) destinationIterator.nextElement();
                // Types are OR-ed into one bit set, and the address and timeout come from the last
                // endpoint whose type is not 1. Example: endpoints of types 1 and 2 give send = 3.
                send = (byte) (send | adr.getType());
                if (adr.getType() != 1)
                {
                    destinationAddress = adr.getAddress();
                    timeout = adr.getTimeout();
                }
            }
        }
        // The values are gathered before locking, and the unlock in finally runs even when the
        // write throws.
        this.newDriver.lock();
        try
        {
            // Performing the update.
            if (destinations == null)
            {
                // null clears the destinations, whereas an empty list writes a bit set of 0 with
                // no address.
                this.newDriver.clearDestinations(port);
            }
            else
            {
                this.newDriver.writeDestinations(port, send, destinationAddress, timeout);
            }
        }
        finally
        {
            this.newDriver.unlock();
        }
    }
}
