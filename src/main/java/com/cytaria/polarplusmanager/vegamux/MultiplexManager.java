/*
 * Drives a multiplexer device through the inherited newDriver, both to push a VegaMuxService out
 * to it and to read the device's slots back into VegaMuxService objects. On the output path,
 * createOutput stores socket routes, table descriptors, channel groups and table records. It
 * shares one Hashtable with its helpers that caches, per EntryList host, the socket ids opened for
 * it; those pairs are finally recorded on the service as peer hosts. On the read path,
 * buildServiceList turns device sockets into MuxSession objects keyed by socket id, and
 * buildMultiplexedService or buildSharedService rebuild services from slots, channel groups and
 * table descriptors through that map. The remaining methods wrap single driver reads and writes or
 * handle device-wide settings such as destinations, network configuration and reset.
 */
package com.cytaria.polarplusmanager.vegamux;

import zenraro.NetException;
import zenraro.application.user.AbortException;
import zenraro.application.user.AddressConfig;
import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceController;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.newDriver.commands.DataBlock;
import zenraro.newDriver.commands.DescriptorBlock;
import zenraro.newDriver.commands.EntryRecord;
import zenraro.newDriver.commands.PeerAddress;
import zenraro.newDriver.commands.SocketAddressInfo;
import zenraro.newDriver.commands.TableDescriptor;
import zenraro.newDriver.descriptors.AddressDescriptor;
import zenraro.newDriver.descriptors.AddressPairDescriptor;
import zenraro.tables.EntrySection;
import zenraro.tables.IndexedTable;
import zenraro.tables.PmtTable;
import zenraro.tables.Table;
import zenraro.tables.TableEntry;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.Endpoint;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.OrionEncapsulatorDevice;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.SimulcryptDevice;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.SimpleClone;
import com.cytaria.polarplusmanager.simulcrypt.ServiceBinding;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.simulcrypt.EndpointMapping;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Device Controller for Vega Multiplexer devices
 */
public class MultiplexManager extends DeviceController {
    
    /**
     * Only passes the device and type on to DeviceController, so both declared exceptions can only
     * come from that constructor.
     */
    public MultiplexManager(AbstractDevice device, int type) throws NoPermissionException,
    LicenceException2 {
        super(device, type);
    }
    
    /**
     * Pushes a VegaMuxService to the device; target must be one, or the cast below throws
     * ClassCastException. When the service has Simulcrypt entries, the CAS record of the first one
     * leads to a second, scrambled slot. The main slot id ends up in setSlotId and the scrambled
     * one in setVersion, where -1 means there is none. When a dialog is given, progress is
     * reported at 10, 30 and 40 percent.
     */
    public void createOutput(BaseStream target, ProgressDialog progress) throws AbortException,
    NetException {
        Vector ecmRecords;
        SimulcryptDevice csa;
        VegaMuxService service = (VegaMuxService) target;
        ecmRecords = service.getSimulcryptServiceIds();
        csa = null;
        // An empty Simulcrypt list leaves csa null, so every later csa test takes the single-slot
        // path.
        if(ecmRecords.size() != 0) {
            csa = ((CaDescriptor) ecmRecords.firstElement()).getRecord();
        }
        if(progress!=null) {
            progress.reportProgress("Creating Output", 10.0F);
        }
        
        // -1 is the marker for "no scrambled slot"; deleteService, enableService and
        // disableService test getVersion against this same value before touching a second slot.
        byte ecmId = -1;
        byte serviceBackupId;
        // The route is cloned before its first AddressRange is pointed at the CAS address and
        // port. The main slot stored next is written from getTableHolder itself, not from this
        // clone.
        if(csa != null) {
            /* Scrambled output route: the service route with the CAS address */
            EntryList ecmRoute = service.getTableHolder().clone();
            AddressRange ecmRange = (AddressRange) ecmRoute.getFirstEntry();
            ecmRange.setAddress(csa.getAddress());
            ecmRange.setPort(csa.getPort());
            // storeEndpointRoute returns the socket id the driver assigns, and that id is what
            // serves as the scrambled slot id from here on.
            ecmId = storeEndpointRoute(ecmRoute);
        }
        
        /* Store socket descriptor, update service */
        serviceBackupId = storeEndpointRoute(service.getTableHolder());
        // The scrambled slot id is kept in the version field; without a CAS it stays -1, and the
        // delete, enable and disable methods skip the second slot.
        service.setVersion(ecmId);
        service.setSlotId(serviceBackupId);
        service.setStatus(1, (byte) 2);
        // The service is left disabled here; enableService is the method that activates the slots
        // stored above.
        service.setEnabled(false);
        
        // Maps each EntryList host to a Vector of Byte socket ids. The build helpers fill it the
        // first time they meet a host and reuse the cached ids after that, so one host opens its
        // sockets once per call. The loop at the end copies every pair into the service as a peer
        // host.
        Hashtable peerIds = new Hashtable(0);
        MuxEntry currentEntry;
        ServiceTableCache cache;
        Enumeration services;
        
        /* Create filters */
        if(progress!=null) {
            progress.reportProgress("Creating Multiplexed services", 30.0F);
        }
        // ecmLink is the id of a socket opened for the backup address of the first Simulcrypt
        // output. It is used only as the socket type of the basic records written to the main
        // slot.
        byte ecmLink = -1;
        if(csa != null) {
            Vector cryptProtocols = service.buildSimulcryptOutputs(csa);
            // firstElement throws NoSuchElementException if buildSimulcryptOutputs returns an
            // empty Vector.
            InetSocketAddress backup = ((EndpointMapping) cryptProtocols.firstElement()).getBackup();
            ecmLink = storeSocketDescriptor(new PeerAddress((byte) 0, backup.getAddress(), backup.getPort()));
        }
        
        // The cache that owns the table holder lists every Multiplex service that gets a filter or
        // group in the loop below.
        cache = (ServiceTableCache) service.getTableHolder().getOwner();
        /* For each stream in service->stream */
        services = cache.getServices().elements();
        Multiplex tmpRecord;
        while(services.hasMoreElements()) {
            tmpRecord = (Multiplex) services.nextElement();
            // getServiceInfo returns the MuxEntry built for this service id. An entry that is
            // neither a MuxFilter nor a MuxGroup gets no record, but it is still configured at the
            // end of the loop.
            currentEntry = service.getServiceInfo(tmpRecord.getServiceId());
            if(csa != null) {
                // With a CAS, filters and groups are written to the scrambled slot ecmId, and
                // buildBasicRecord puts an unmapped copy of the service into the main slot.
                if(currentEntry instanceof MuxFilter) {
                    MuxFilter singles = (MuxFilter) currentEntry;
                    // buildServiceRecord returns the id of the table descriptor it stored, and the
                    // filter keeps that id as its priority. removeStream later passes this
                    // priority to deleteChannelGroup.
                    singles.setPriority(buildServiceRecord(ecmId, tmpRecord, singles, peerIds));
                } else if(currentEntry instanceof MuxGroup) {
                    MuxGroup groups = (MuxGroup) currentEntry;
                    // buildEmmRecords stores one channel group for each socket id resolved for the
                    // group's host and returns the new group ids, which replace the group's items.
                    groups.setItems(buildEmmRecords(ecmId, groups, peerIds));
                }
                // The id returned by buildBasicRecord is not kept, so the service holds no
                // reference to its basic record.
                buildBasicRecord(serviceBackupId, ecmLink, tmpRecord);
            } else {
                // Without a CAS, the same filter and group records go straight into the main slot,
                // and no basic record is written.
                if(currentEntry instanceof MuxFilter) {
                    MuxFilter filter = (MuxFilter) currentEntry;
                    filter.setPriority(buildServiceRecord(serviceBackupId, tmpRecord, filter, peerIds));
                } else if(currentEntry instanceof MuxGroup) {
                    MuxGroup groups = (MuxGroup) currentEntry;
                    groups.setItems(buildEmmRecords(serviceBackupId, groups, peerIds));
                }
            }
            // Each service entry is configured with state 1 once its records exist, the same value
            // enableService uses.
            currentEntry.configure(1, true);
        }
        /* For each filter */
        Enumeration filters = service.getComponentKeys().elements();
        // Each component key is a ChannelTiming whose component info must be a MuxFilter, or the
        // cast throws. The id of the channel group stored for the key replaces the filter's
        // priority; until then the priority is whatever applyChannelGroups set from the device.
        ChannelTiming keptFor;
        MuxFilter matchFor;
        while(filters.hasMoreElements()) {
            keptFor = (ChannelTiming) filters.nextElement();
            matchFor = (MuxFilter) service.getComponentInfo(keptFor);
            matchFor.setPriority(buildSelectedPidRecord(serviceBackupId, keptFor, matchFor, peerIds));
        }
        
        /* Register the key streams */
        registerKeyStreams(serviceBackupId, service.getAllEcmRoutes(), peerIds);
        
        if(progress!=null) {
            progress.reportProgress("Sending Service Information", 40.0F);
        }
        
        Table table;
        // Maps each Table to its ServiceRef state, the shape sendTableUpdates expects. The same
        // map is reused for both slots.
        Hashtable tableRecords = new Hashtable(0);
        
        // Only when a scrambled slot exists are tables 0x00 and 0x42 sent to it as well. The map
        // is cleared afterwards, so the main slot receives the full set below without the
        // scrambled-slot sends being repeated.
        if(ecmId != -1) {
            /* Send PAT */
            table = cache.getTable((byte) 0x00);
            tableRecords.put(table, service.getTableState(table));
            /* Send SDT */
            table = cache.getTable((byte) 0x42);
            tableRecords.put(table, service.getTableState(table));
            sendTableUpdates(ecmId, tableRecords, peerIds);
            tableRecords.clear();
        }
        
        // Every table key in the cache is sent to the main slot, including the two sent to the
        // scrambled slot above.
        Enumeration tableKeys = cache.getTableKeys();
        while(tableKeys.hasMoreElements()) {
            table = (Table) tableKeys.nextElement();
            tableRecords.put(table, service.getTableState(table));
        }
        sendTableUpdates(serviceBackupId, tableRecords, peerIds);
        
        Vector entries;
        EntryList peerHost;
        // Every host in peerIds, whether it was added here or by a helper, has each of its socket
        // ids recorded as a peer host. This maps every socket id back to the EntryList it was
        // opened for.
        Enumeration peerSem = peerIds.keys();
        while(peerSem.hasMoreElements()) {
            peerHost = (EntryList) peerSem.nextElement();
            entries = (Vector) peerIds.get(peerHost);
            Enumeration paired = entries.elements();
            while(paired.hasMoreElements()) {
                service.setPeerHost(((Byte) paired.nextElement()).byteValue(), peerHost);
            }
        }
    }
    
    /**
     * Removes the scrambled slot when getVersion is not -1, then the main slot, and configures
     * every service entry with state 3. Only the status of any other BaseStream is changed.
     */
    @Override
    public final void deleteService(BaseStream target) throws NetException {
        VegaMuxService service;
        EntryList targetCheck;
        ServiceTableCache cache;
        Enumeration streams;
        MuxEntry currentEntry;
        
        if(target instanceof VegaMuxService) {
            service = (VegaMuxService) target;
            // The scrambled slot is started before the main slot. A target that is not a
            // VegaMuxService only has its status changed.
            if(service.getVersion() != -1)
                newDriver.removeSlot(service.getVersion());
            newDriver.removeSlot(service.getSlotId());
            targetCheck = service.getTableHolder();
            cache = (ServiceTableCache) targetCheck.getOwner();
            streams = cache.getServices().elements();
            while(streams.hasMoreElements()) {
                // Each service listed by the cache is expected to have a MuxEntry in the service,
                // since configure is called on the result without a check.
                currentEntry = service.getServiceInfo(((Multiplex) streams.nextElement()).getServiceId());
                currentEntry.configure(3, true);
            }
            // For a VegaMuxService, the status is set twice on the same object, once through the
            // cast and once through target below.
            service.setStatus(3, (byte) 0);
        }
        target.setStatus(3, (byte) 0);
    }
    
    /**
     * Activates the main slot and then, when getVersion is not -1, the scrambled slot. It then
     * configures every service entry with state 1, the value createOutput also uses.
     */
    @Override
    public final void enableService(BaseStream target) throws NetException {
        VegaMuxService service;
        EntryList targetCheck;
        ServiceTableCache cache;
        Enumeration streams;
        MuxEntry currentEntry;
        
        if(target instanceof VegaMuxService) {
            service = (VegaMuxService) target;
            // The main slot is stopped before the scrambled one, the reverse of the order in
            // deleteService.
            newDriver.activateSlot(service.getSlotId());
            if(service.getVersion() != -1)
                newDriver.activateSlot(service.getVersion());
            /* Update Entries */
            targetCheck = service.getTableHolder();
            cache = (ServiceTableCache) targetCheck.getOwner();
            streams = cache.getServices().elements();
            while(streams.hasMoreElements()) {
                currentEntry = service.getServiceInfo(((Multiplex) streams.nextElement()).getServiceId());
                currentEntry.configure(1, true);
            }
            service.setStatus(1, (byte) 0);
        }
        target.setStatus(1, (byte) 0);
    }
    
    /**
     * Delete a slot and all its belongings
     * 
     * @param slot
     * @throws NetException
     */
    public final void deleteServiceById(byte slot) throws NetException {
        // removeUnlistedServices and the older-firmware branch of reset pass ids from
        // listDeviceIds to this method.
        newDriver.deleteSlot(slot);
    }
    
    /**
     * Delete every device service whose id is not in the given list
     * 
     * @throws NetException
     */
    public final void removeUnlistedServices(Vector streamIds) throws NetException {
        // Ids are compared with contains, that is with equals on Byte objects. streamIds must
        // therefore hold Byte values: an id stored as an Integer never matches, and the device id
        // it stands for would be deleted.
        Vector<Byte> IdBuff;
        IdBuff = newDriver.listDeviceIds();
        for(Byte entry : IdBuff)
            if(!streamIds.contains(entry)) {
                deleteServiceById(entry);
            }
    }
    
    /**
     * Unlike deleteService and enableService, this always casts target, so a BaseStream that is
     * not a VegaMuxService throws ClassCastException. The main slot is deactivated before the
     * scrambled one.
     */
    @Override
    public final void disableService(BaseStream target) throws NetException {
        VegaMuxService service = (VegaMuxService) target;
        /* Disable Sockets */
        newDriver.deactivateSlot(service.getSlotId());
        if(service.getVersion() != -1)
            newDriver.deactivateSlot(service.getVersion());
    }
    
    /**
     * Picks the reset method from a version string. For an AbstractCluster the string is the
     * getMacAddress value of encoder 1; for any other device it is the device's name format value.
     * A compareVersions result of 0 or more against v2.2 makes a single clearAll call. Otherwise
     * every slot is first deactivated, and then every device id is deleted one at a time.
     */
    @Override
    public final void reset() throws NetException {
        DeviceManager dev_manager = DeviceManager.getInstance();
        AbstractDevice dev = dev_manager.getCurrentDevice();
        String iPanelVersion = null;
        
        if(dev instanceof AbstractCluster) {
            iPanelVersion = ((AbstractCluster)dev).getEncoderInfo(1).getMacAddress();
        } else {
            iPanelVersion = dev.getNameFormat().getValue();
        }
        
        if (ByteUtils.compareVersions(iPanelVersion, "v2.2") >= 0)
        {
            newDriver.clearAll();
        }
        else
        {
            Vector slotIds;
            Vector serviceIds;
            slotIds = newDriver.listSlotIds();
            // All slots are deactivated in one pass before any device id is deleted in the second
            // pass.
            for(int i_ter = 0; i_ter < slotIds.size(); i_ter++) {
                newDriver.deactivateSlot(((Byte) slotIds.get(i_ter)).byteValue());
            }
            serviceIds = newDriver.listDeviceIds();
            for(int i_ter = 0; i_ter < serviceIds.size(); i_ter++) {
                deleteServiceById((Byte) serviceIds.get(i_ter));
            }
        }
    }
    
    /**
     * Reads the SAP configuration vector by position: index 0 holds the endpoint id, index 1 an
     * option flag byte, and indexes 2 and 3 an address and a port. When trailing items are
     * missing, the defaults are kept: flags 1, a null address and port 0. Each set flag bit adds
     * one Endpoint to destinations, in the order bit 1, bit 4, bit 2.
     */
    @Override
    public final void readDestinations(Vector destinations) throws NetException {
        Vector sapData;
        int endpointId;
        byte optionFlags;
        InetAddress addr;
        int port;
        
        optionFlags = (byte) 1;
        addr = null;
        port = 0;
        // A NetException passes through unchanged. Any other exception, such as a
        // ClassCastException or an index past the end, becomes a NetException with a fixed
        // message.
        try {
            sapData = newDriver.readSapConfig();
            endpointId = ((Integer) sapData.get(0)).intValue();
            if(sapData.size() > 1) {
                optionFlags = ((Byte) sapData.get(1)).byteValue();
                // A vector of exactly three items makes get(3) fail, and the general catch then
                // reports it as a NetException.
                if(sapData.size() > 2) {
                    addr = ((AddressDescriptor) sapData.get(2)).getAddress();
                    port = ((Integer) sapData.get(3)).intValue();
                }
            }
        } catch(NetException nete) {
            throw nete;
        } catch(Exception err) {
            throw new NetException("General error getting the SAP configuration."); //$NON-NLS-1$
        }
        
        /* Rebuild the Vector */
        Endpoint endpointData = null;
        
        // Example: flags 5 (binary 101) add a plain Endpoint for bit 1 and then a type 4 Endpoint
        // with the address and port; flags 0 add nothing. Every Endpoint added gets the same
        // endpoint id.
        if((optionFlags & 1) == 1) {
            endpointData = new Endpoint(endpointId);
            destinations.add(endpointData);
        }
        if((optionFlags & 4) == 4) {
            endpointData = new Endpoint(endpointId);
            endpointData.setType((byte) 4);
            endpointData.setAddress(addr);
            endpointData.setPort(port);
            destinations.add(endpointData);
        }
        // Types 4 and 2 share the single address and port read from the vector.
        if((optionFlags & 2) == 2) {
            endpointData = new Endpoint(endpointId);
            endpointData.setType((byte) 2);
            endpointData.setAddress(addr);
            endpointData.setPort(port);
            destinations.add(endpointData);
        }
    }
    
    /**
     * Does the reverse of readDestinations. It ORs the types of all endpoints into one flag byte
     * and keeps the address and port of the last endpoint whose type is not 1. Example: endpoints
     * of type 1 and type 4 give flags 5 together with the type 4 endpoint's address. A null list
     * clears the endpoint's destinations instead. An empty list writes flags 0 with a null address
     * and port 0.
     */
    @Override
    public final void setDestinations(int endpointId, Vector endpoints) throws NetException {
        /* Build Param List for SAP Config */
        byte optionFlags;
        InetAddress addr;
        int port;
        
        optionFlags = (byte) 0;
        addr = null;
        port = (byte) 0;
        if(endpoints != null) {
            for(Endpoint entry : (Vector<Endpoint>)endpoints) {
                // getType is ORed in as a bit, so types are expected to be the single-bit values
                // 1, 2 and 4 that readDestinations decodes.
                optionFlags |= entry.getType();
                if(entry.getType() != 1) {
                    addr = entry.getAddress();
                    port = entry.getPort();
                }
            }
        }
        // The write runs between beginTransaction and endTransaction. The finally block ends the
        // transaction even when the write throws.
        newDriver.beginTransaction();
        try {
            if(endpoints == null)
                newDriver.clearDestinations(endpointId);
            else
                newDriver.writeDestinations(endpointId, optionFlags, addr, port);
        } catch(NetException nete) {
            throw nete;
        } finally {
            newDriver.endTransaction();
        }
    }
    
    /**
     * Reads the general settings vector and fills a new AddressConfig by position: setName,
     * setActive, setServerAddress, and then one addAddressPair for each AddressPairDescriptor, in
     * list order. Any failure other than NetException, including a cast to the wrong type, becomes
     * a NetException with a fixed message.
     */
    @Override
    public final AddressConfig readGeneralConfig() throws NetException {
        AddressConfig config = null;
        Vector lanParams;
        /* 1 = DNS Name 2 = DNS Active 3 = Gateway 4 = IPs/Masks */
        try {
            lanParams = newDriver.readGeneralSettings();
            config = new AddressConfig();
            config.setName((String) lanParams.get(0));
            config.setActive(((Boolean) lanParams.get(1)).booleanValue());
            config.setServerAddress(((AddressDescriptor) lanParams.get(2)).getAddress());
            
            Vector addresses = (Vector) lanParams.get(3);
            for(int i_ter = 0; i_ter < addresses.size(); i_ter++) {
                AddressPairDescriptor pair = (AddressPairDescriptor) addresses.get(i_ter);
                config.addAddressPair(pair.getFirstAddress(), pair.getSecondAddress());
            }
            return config;
        } catch(NetException nete) {
            throw nete;
        } catch(Exception e1) {
            throw new NetException("Error getting the Device General Configuration"); //$NON-NLS-1$
        }
    }
    
    /**
     * Builds one AddressPairDescriptor for each address index from getLocalHostAddress and
     * getRemoteHostAddress, then writes everything, together with the dhcp flag, in one
     * writeGeneralSettings call. The initial Vector capacity of 1 only sets its starting size; the
     * Vector grows for more pairs. Failures other than NetException become a NetException.
     */
    @Override
    public final void writeGeneralConfig(AddressConfig config, boolean dhcp) throws NetException {
        Vector addrs;
        try {
            addrs = new Vector(1);
            Object obj = null;
            for(int i_ter = 0; i_ter < config.getAddressCount(); i_ter++)
                addrs.add(new AddressPairDescriptor(config.getLocalHostAddress(i_ter), config.getRemoteHostAddress(i_ter)));
            newDriver.writeGeneralSettings(config.getName(),       //Name
                    config.isActive(),      //Use DNS
                    config.getServerAddress(),    //gateway
                    addrs ,         //IPs/Masks
                    dhcp);      //DHCP
        } catch(NetException nete) {
            throw nete;
        } catch(Exception e1) {
            throw new NetException("Error setting the Device General Configuration"); //$NON-NLS-1$
        }
    }
    
    /**
     * No driver call is made here.
     */
    @Override
    public final String getFirmwareVersion() throws NetException {
        return ""; //$NON-NLS-1$
    }
    
    @Override
    public final void disconnect() {
        //Does nothing
    }
    
    /**
     * Build services for a multiplexed device
     * 
     * @param CAMap
     * @param peerIds
     * @param peerIpIds
     * @param CAIpInfo
     * @return
     * @throws Exception
     */
    public final Vector buildServiceList(SimulcryptConfig CAMap, Vector peerIds, Vector peerIpIds, Hashtable CAIpInfo) throws Exception {
        
        // Reads the device back into services. First, each socket binding becomes a MuxSession,
        // and serviceOps maps each of the session's socket ids to it; the builders find a channel
        // group's or descriptor's session through this map. The size of peerIds picks the layout:
        // 0 gives one service per slot, 1 expects exactly two slots merged into one service, and
        // any other size throws a plain Exception.
        Enumeration enum1, enum2;
        Vector streams, AID_Vector;
        Hashtable serviceOps;
        
        /* Create Streams Vector */
        streams = new Vector(0);
        AID_Vector = collectSocketBindings();
        
        /* Socket id -> session */
        serviceOps = new Hashtable(0);
        
        enum1 = AID_Vector.elements();
        while(enum1.hasMoreElements()) {
            MuxSession tmpInfo = (MuxSession) enum1.nextElement();
            enum2 = tmpInfo.getOptionValues();
            while(enum2.hasMoreElements()) {
                // A socket id put a second time replaces the session stored earlier.
                serviceOps.put((Byte) enum2.nextElement(), tmpInfo);
            }
        }
        
        /* Without peers every slot is a service; with one peer the two slots form a single service */
        switch(peerIds.size()) {
            case 0:
                Vector streamSlots = newDriver.listSlotIds();
                VegaMuxService tmp;
                for(int i_ter = 0; i_ter < streamSlots.size(); i_ter++) {
                    tmp = buildMultiplexedService(((Byte) streamSlots.get(i_ter)).byteValue(), serviceOps);
                    tmp.cleanupServices();
                    streams.add(tmp);
                }
                break;
                
            case 1:
                Vector outputs = newDriver.listSlotIds();
                // buildSharedService separates the two slots into a scrambled and a main slot, so
                // any other slot count throws.
                if(outputs.size() != 2)
                    throw new Exception();
                
                VegaMuxService tmpStream = buildSharedService(outputs, serviceOps, CAMap, (EndpointMapping) peerIds
                        .firstElement(), peerIpIds, CAIpInfo);
                tmpStream.cleanupServices();
                streams.add(tmpStream);
                break;
            default:
                throw new Exception();
        }
        return streams;
    }
    
    /**
     * Build a multiplexed entry
     * 
     * @param source
     * @param serviceOps
     * @return
     * @throws Exception
     */
    private VegaMuxService buildMultiplexedService(byte source, Hashtable serviceOps) throws Exception {
        // Rebuilds one service from a single slot. The route and label are read first, then the
        // tables through applyServiceInformation. Next, the channel groups are sorted by the kind
        // of the session that owns their socket id. Last, one MuxFilter is built for each table
        // descriptor of the slot.
        VegaMuxService target;
        EntryList entryParts;
        byte mainVersion;
        Enumeration enumComp;
        Hashtable unscrambledEntries, scrambledEntries;
        
        target = new VegaMuxService();
        
        entryParts = target.getTableHolder();
        
        // Fills the fresh table holder from the slot's socket info; the socket state it returns
        // becomes the service status.
        mainVersion = loadEndpointRoute(source, entryParts);
        
        /* Store the main ProgramSlot */
        target.setSlotId(source);
        
        target.setLabelAndEncoding(entryParts.getLabel(), entryParts.getEncoding());
        target.setStatus(mainVersion, (byte) 2);
        
        /* Get the Service information from tables */
        applyServiceInformation(source, target, serviceOps);
        
        /* Filter Out Unscrambled and Scrambled elements of Stream */
        unscrambledEntries = new Hashtable(0);
        scrambledEntries = new Hashtable(0);
        
        Vector ProgramIds = listChannelIds(source);
        
        Byte pktId;
        DataBlock tmp;
        Short lookup;
        MuxSession secureEntry;
        Hashtable partialEntries;
        
        // Each channel group is classed by the MuxSession of its socket id. Kind 0 groups go into
        // unscrambledEntries, keyed by group id; kind 1 groups go into one inner table per session
        // flags value; groups of other kinds are dropped. A socket id missing from serviceOps
        // leaves secureEntry null.
        for(int i_ter = 0; i_ter < ProgramIds.size(); i_ter++) {
            pktId = ((Byte) ProgramIds.get(i_ter));
            tmp = fetchChannelGroup(source, pktId);
            secureEntry = (MuxSession) serviceOps.get(tmp.getType());
            switch(secureEntry.getKind()) {
                case 0:
                    unscrambledEntries.put(pktId, tmp);
                    break;
                case 1:
                    // For kind 1 sessions, collectSocketBindings sets the flags to the tag shared
                    // by their sockets, so groups whose sockets carry the same tag end up in one
                    // inner table.
                    lookup = new Short(secureEntry.getFlags());
                    partialEntries = (Hashtable) scrambledEntries.get(lookup);
                    
                    if(partialEntries == null) {
                        partialEntries = new Hashtable(0);
                        scrambledEntries.put(lookup, partialEntries);
                    }
                    partialEntries.put(pktId, tmp);
                    break;
                default:
                    break;
            }
        }
        
        /* Build Every Unscrambled */
        applyChannelGroups(unscrambledEntries, target, serviceOps);
        
        /* Build Structure for each */
        for(enumComp = scrambledEntries.keys();enumComp.hasMoreElements();) {
            lookup = (Short) enumComp.nextElement();
            partialEntries = (Hashtable) scrambledEntries.get(lookup);
            // Each tag is used as the PID that linkEcmByChannel searches for among the
            // single-stream services.
            linkEcmByChannel(lookup.shortValue(), partialEntries, target, serviceOps);
        }
        
        // For each service reference of the slot, the table descriptor is read and turned into a
        // MuxFilter whose priority is that reference id.
        Vector serviceIds = newDriver.listServiceRefs(source);
        
        Byte serviceId;
        TableDescriptor rstEntry;
        for(int i_ter = 0; i_ter < serviceIds.size(); i_ter++) {
            serviceId = ((Byte) serviceIds.get(i_ter));
            rstEntry = fetchMessage(source, serviceId.byteValue());
            fillServiceRecord(serviceId.byteValue(), rstEntry, target, serviceOps);
        }
        
        return target;
    }
    
    /**
     * Associate and Build a Multi-User entry 
     *
     * @param numbers
     * @param serviceOps
     * @param Simulcrypt
     * @param csaAuth
     * @param peerIds
     * @param keyRef
     * @return
     * @throws Exception
     */
    private VegaMuxService buildSharedService(Vector numbers, Hashtable serviceOps, SimulcryptConfig Simulcrypt, EndpointMapping csaAuth, Vector peerIds, Hashtable keyRef)
    throws Exception {
        // Merges two slots into one service. The slot whose first route entry matches the primary
        // address and port of csaAuth becomes the scrambled slot, stored with setVersion. The
        // other slot becomes the main slot and supplies the table holder, label and status. Kind 1
        // groups are then read from the scrambled slot, and kind 0 groups from the main slot go to
        // bindKeyStreams together with the ConnectionConfig list received as peerIds.
        byte simulcryptSlotId, programSlotId;
        TableDescriptor rstEntry;
        VegaMuxService target;
        EntryList slot;
        AddressRange entry;
        Enumeration enum1;
        byte enabledId;
        byte mainVersion;
        
        simulcryptSlotId = -1;
        programSlotId = -1;
        target = new VegaMuxService();
        
        /* Filter programSlotId/simulcryptSlotId */
        enum1 = numbers.elements();
        while(enum1.hasMoreElements()) {
            enabledId = ((Byte) enum1.nextElement()).byteValue();
            
            // Each slot is loaded into a new EntryList with its own cache, so the main slot's list
            // can become the service's table holder without copying.
            slot = new EntryList(new ServiceTableCache());
            mainVersion = loadEndpointRoute(enabledId, slot);
            entry = (AddressRange) slot.getFirstEntry();
            
            if(entry.getAddress().equals(csaAuth.getPrimary().getAddress()) && entry.getMinPort() == csaAuth.getPrimary().getPort()) {
                simulcryptSlotId = enabledId;
                target.setVersion(simulcryptSlotId);
                continue;
            }
            programSlotId = enabledId;
            
            // The field is assigned directly, replacing the holder created by the VegaMuxService
            // constructor.
            target.tableHolder = slot;
            target.setSlotId(programSlotId);
            target.setLabelAndEncoding(slot.getLabel(), slot.getEncoding());
            target.setStatus(mainVersion, (byte) 2);
        }
        
        /* Get Info */
        applyServiceInformation(programSlotId, target, serviceOps);

        MuxSession secureEntry;
        /* Gather Scrambled Entries */
        Hashtable secureEntries = new Hashtable(0);
        // Only kind 1 groups are kept from the scrambled slot, grouped by session flags as in
        // buildMultiplexedService.
        Vector ProgramIds = listChannelIds(simulcryptSlotId);
        Byte pktId;
        Short lookup;
        DataBlock tmp;
        Hashtable partialEntries;
        
        for(int i_ter = 0; i_ter < ProgramIds.size(); i_ter++) {
            pktId = ((Byte) ProgramIds.get(i_ter));
            tmp = fetchChannelGroup(simulcryptSlotId, pktId);
            secureEntry = (MuxSession) serviceOps.get(tmp.getType());
            switch(secureEntry.getKind()) {
                case 1:
                    lookup = new Short(secureEntry.getFlags());
                    partialEntries = (Hashtable) secureEntries.get(lookup);
                    
                    if(partialEntries == null) {
                        partialEntries = new Hashtable(0);
                        secureEntries.put(lookup, partialEntries);
                    }
                    partialEntries.put(pktId, tmp);
                    break;
                default:
                    break;
            }
        }
        
        /* Link scrambled streams */
        for(enum1 = secureEntries.keys();enum1.hasMoreElements();) {
            lookup = (Short) enum1.nextElement();
            partialEntries = (Hashtable) secureEntries.get(lookup);
            linkEcmByChannel(lookup.shortValue(), partialEntries, target, serviceOps);
        }
        
        /* Gather Unscrambled Entries */
        Hashtable unscrambledEntries = new Hashtable(0);
        // Only kind 0 groups are kept from the main slot, keyed by group id; they are only used
        // for matching key streams, not added as components.
        ProgramIds = listChannelIds(programSlotId);
        for(int i_ter = 0; i_ter < ProgramIds.size(); i_ter++) {
            pktId = ((Byte) ProgramIds.get(i_ter));
            tmp = fetchChannelGroup(programSlotId, pktId);
            secureEntry = (MuxSession) serviceOps.get(tmp.getType());
            switch(secureEntry.getKind()) {
                case 0:
                    unscrambledEntries.put(pktId, tmp);
                    break;
                default:
                    break;
            }
        }
        /* Bind the key streams */
        bindKeyStreams(peerIds, unscrambledEntries, target, Simulcrypt, serviceOps);
        
        // Each table descriptor of the main slot is matched against csaAuth's PID mapping to
        // rebuild that service's Simulcrypt routing.
        Vector services = newDriver.listServiceRefs(programSlotId);
        for(int i_ter = 0; i_ter < services.size(); i_ter++) {
            rstEntry = fetchMessage(programSlotId, ((Byte) services.get(i_ter)).byteValue());
            mapSimulcryptPids(rstEntry, csaAuth, keyRef, target, Simulcrypt, serviceOps);
        }
        return target;
    }

    /**
     * Process and map PIDs for a single CAS output
     * 
     * @param serviceRecord
     * @param peerAddress
     * @param componentList
     * @param worker
     * @param associatedData
     * @param serviceCatch
     */
    private static void mapSimulcryptPids(TableDescriptor serviceRecord, EndpointMapping peerAddress, Hashtable componentList, VegaMuxService worker, SimulcryptConfig associatedData, Hashtable serviceCatch) {
        // Rebuilds the RoutingTable of one service. It collects the PIDs of the service's streams,
        // keeps those for which peerAddress has a mapped id, and takes the component of the first
        // mapped PID. Nothing is stored when no PID maps. An active component binds the kept PIDs
        // to a SimpleClone. Otherwise, each block whose start PID is not one of the service's
        // streams is matched to a ChannelInfo of the component, and those channels are grouped by
        // ServiceDescriptor.
        DescriptorBlock srvDesc;
        Enumeration sysDescs, references;
        ServiceTableCache cache;
        Multiplex targetService;
        short serviceInfo;
        CaDescriptor currentCA;
        ChannelInfo cas;
        ServiceDescriptor group;
        Hashtable servicePacking;
        RoutingTable mapper;
        Vector enabledServices;
        Vector PidHolder;
        Vector grouped;
        Short temp;
        
        // serviceCatch is keyed by socket id, and the descriptor's type holds that id.
        MuxPeer peer = (MuxPeer) serviceCatch.get(serviceRecord.getType());
        worker.setPeerHost(serviceRecord.getType(), peer.getHost());
        
        cache = (ServiceTableCache) worker.getTableHolder().getOwner();
        // The descriptor's start index holds the service id, as buildBasicRecord and
        // buildServiceRecord write it.
        targetService = cache.getService(serviceRecord.getStartIndex());
        
        /* Get All Service Streams */
        PidHolder = new Vector(0);
        for(references = targetService.getStreams().elements();references.hasMoreElements();) {
            PidHolder.add(new Short(((ChannelKey) references.nextElement()).getPid()));
        }
        
        /* Keep the streams the peer maps, and the component of the first one */
        enabledServices = new Vector(0);
        currentCA = null;
        for(references = PidHolder.elements();references.hasMoreElements();) {
            temp = (Short) references.nextElement();
            serviceInfo = peerAddress.getMappedId(temp.shortValue());
            // A result of -1 means the PID has no mapping on this output, and the PID is left out.
            if(serviceInfo == -1)
                continue;
            
            enabledServices.add(temp);
            // Only the first mapped PID picks the component; later mapped PIDs are only added to
            // enabledServices.
            if(currentCA == null)
                currentCA = associatedData.findComponent(serviceInfo);
        }
        if(currentCA != null) {
            mapper = new RoutingTable();
            mapper.setDescriptor(currentCA);
            if(!currentCA.isActive()) {
                /* Group the channels of the other records by their group */
                servicePacking = new Hashtable(0);
                for(sysDescs = serviceRecord.getRecords().elements();sysDescs.hasMoreElements();) {
                    srvDesc = (DescriptorBlock) sysDescs.nextElement();
                    temp = new Short(srvDesc.getStartIndex());
                    if(!PidHolder.contains(temp)) {
                        /* Find the associated channel */
                        cas = null;
                        // componentList maps a component to a Vector of ChannelInfo. The first
                        // entry whose service id equals the block's start PID is used, and a block
                        // with no such entry is skipped.
                        references = ((Vector) componentList.get(currentCA)).elements();
                        while(references.hasMoreElements() && cas == null) {
                            ChannelInfo candidate = (ChannelInfo) references.nextElement();
                            if(candidate.getServiceId() == temp.shortValue())
                                cas = candidate;
                        }
                        if(cas == null)
                            continue;
                        
                        group = associatedData.findService(cas.getId());
                        grouped = (Vector) servicePacking.get(group);
                        if(grouped == null) {
                            grouped = new Vector(0);
                            servicePacking.put(group, grouped);
                        }
                        
                        grouped.add(cas);
                        // The channel is enabled only when the cache already lists this PID for
                        // the service before addServicePid adds it.
                        if(cache.hasComponentPid(serviceRecord.getStartIndex(), cas.getServiceId())) {
                            cas.setEnabled(true);
                        }
                        cache.addServicePid(serviceRecord.getStartIndex(), cas.getServiceId());
                    }
                }
                /* For each ServiceBinding */
                for(sysDescs = servicePacking.keys();sysDescs.hasMoreElements();) {
                    // setServices is called once per ServiceDescriptor group, always with the same
                    // enabledServices Vector.
                    group = (ServiceDescriptor) sysDescs.nextElement();
                    grouped = (Vector) servicePacking.get(group);
                    ServiceBinding endpoint = new ServiceBinding(group);
                    endpoint.setChannels(grouped);
                    mapper.setServices(endpoint, enabledServices);
                }
            } else {
                /* Bind to enabler */
                mapper.setServices(new SimpleClone(), enabledServices);
            }
            // The routing table is stored under the service id, and only when a component was
            // found.
            worker.putSimulcryptService(serviceRecord.getStartIndex(), mapper);
        }
    }
    
    /**
     * Link the scrambled channel groups to the single-stream service that carries the given PID
     * 
     * @param procId
     * @param procList
     * @param route
     * @param peers
     */
    private static void linkEcmByChannel(short procId, Hashtable procList, VegaMuxService route, Hashtable peers) {
        // Finds the first service in the cache that has exactly one stream and a stream at procId,
        // then builds a MuxGroup for it holding the socket ids of all the given channel groups.
        // The host comes from the session of the first group, and every group's socket id is
        // mapped to that same host. When no single-stream service carries the PID, nothing is
        // stored.
        Multiplex targetStream;
        Multiplex candidate;
        Enumeration enumDesc;
        ServiceTableCache cache = (ServiceTableCache) route.getTableHolder().getOwner();
        targetStream = null;
        // The loop stops at the first match, so later services with the same PID are ignored.
        for(enumDesc = cache.getServices().elements();enumDesc.hasMoreElements() && targetStream == null;) {
            candidate = (Multiplex) enumDesc.nextElement();
            if(candidate.getStreamCount() == 1 && candidate.findStream(procId) != null)
                targetStream = candidate;
        }
        
        /* If we found it */
        if(targetStream != null) {
            MuxGroup sys = new MuxGroup();
            sys.setChannel(procId);

            MuxPeer firstPeer = null;
            DataBlock train;
            // The items added are socket ids taken from getType, not the group-id keys of
            // procList.
            Vector dataItems = new Vector(procList.size());
            for(enumDesc = procList.elements();enumDesc.hasMoreElements();) {
                train = (DataBlock) enumDesc.nextElement();
                dataItems.add(Byte.valueOf(train.getType()));
                
                // Only the first group's session supplies the host; later groups reuse it for
                // their peer-host entry.
                if(firstPeer == null)
                    firstPeer = (MuxPeer) peers.get(train.getType());
                route.setPeerHost(train.getType(), firstPeer.getHost());
            }
            
            // A host whose owner is null gets one from the descriptor with tag -123 in the
            // service's PMT. Link type 2 gives a ServiceTableCache owner and route mode 2; link
            // type 3 gives a CopyableValue owner; any other type, or no descriptor, leaves the
            // owner null. Kind 1 hosts from collectSocketBindings start with a null owner, and
            // resolveIdsForService later opens sockets according to this owner type.
            EntryList currentScId = firstPeer.getHost();
            /* Without an owner, take it from the Orion descriptor of the service PMT */
            if(currentScId.getOwner() == null) {
                PmtTable pmt = (PmtTable) cache.getTableByIdAndId((byte) 2, targetStream.getServiceId());
                DescriptorList desc = pmt.getProgramDescriptors();
                OrionDescriptor decoded = (OrionDescriptor) desc.findFirst((byte) -123);
                if(decoded != null)
                    switch(decoded.getLinkType()) {
                        case 2:
                            currentScId.setOwner(new ServiceTableCache());
                            AddressRange temp = (AddressRange) currentScId.getFirstEntry();
                            temp.setMode((byte) 2);
                            break;
                        case 3:
                            currentScId.setOwner(new CopyableValue());
                            break;
                        default:
                            break;
                    }
            }
            
            sys.setHost(currentScId);
            sys.setItems(dataItems);
            route.putServiceInfo(targetStream.getServiceId(), sys);
        }
    }

    /**
     * Base Unscrambled stream layout construction
     * 
     * @param targetDest
     * @param peers
     * @param currentEntry
     * @return
     * @throws NetException
     */
    private byte buildBasicRecord(byte targetDest, byte peers, Multiplex currentEntry) throws NetException {
        // Writes a table descriptor for an unmapped copy of the service into slot targetDest, with
        // peers as its socket type. Each stream becomes a block that maps its PID to itself, with
        // the mid flag set on the PCR PID. A PCR that no stream carries gets an extra block with
        // the low flag cleared. Example: streams 256 (the PCR) and 257 give two blocks; with PCR
        // 300 and no stream at 300, there are three.
        TableDescriptor active;
        
        short PCR;
        
        active = new TableDescriptor();
        active.setNameAndEncoding(currentEntry.getName(), currentEntry.getNameCharset());
        active.setType(peers);
        // Unlike buildServiceRecord, nothing is remapped: flags and start index both take the
        // service id, and version and length both take the PMT PID.
        active.setFlags(currentEntry.getServiceId());
        active.setVersion(currentEntry.getPmtPid());
        active.setStartIndex(currentEntry.getServiceId());
        active.setLength(currentEntry.getPmtPid());
        PCR = currentEntry.getPcrPid();
        
        DescriptorBlock entry;
        Vector blocks = new Vector(0);
        
        ChannelKey part;
        Enumeration packets = currentEntry.getStreams().elements();
        short pid;
        while(packets.hasMoreElements()) {
            part = (ChannelKey) packets.nextElement();
            entry = new DescriptorBlock();
            entry.setKind(part.getSlot());
            pid = part.getPid();
            entry.setFlagMid(pid == PCR);
            entry.setFlagLow(true);
            entry.setStartIndex(pid);
            entry.setEndIndex(pid);
            entry.setSubkind(peers);
            blocks.add(entry);
        }
        
        if(currentEntry.findStream(PCR) == null) {
            /* PCR Only */
            entry = new DescriptorBlock();
            entry.setFlagMid(true);
            entry.setFlagLow(false);
            entry.setStartIndex(PCR);
            entry.setEndIndex(PCR);
            entry.setSubkind(peers);
            blocks.add(entry);
        }
        
        active.setRecords(blocks);
        
        return storeMessage(targetDest, active);
    }

    /**
     * Scrambled stream layout construction
     * 
     * @param mainId
     * @param currentEntry
     * @param filter
     * @param peers
     * @return
     * @throws NetException
     */
    private byte buildServiceRecord(byte mainId, Multiplex currentEntry, MuxFilter filter, Hashtable peers) throws NetException {
        // Works like buildBasicRecord, but every output PID goes through the filter's mapping, and
        // the record is stored in slot mainId. The socket type is the first socket id cached in
        // peers for the filter's host. Returns the descriptor id, which createOutput keeps as the
        // filter's priority.
        TableDescriptor active;
        
        short PCR;
        
        EntryList server = filter.getHost();
        
        byte peerId;
        Vector buffer;
        /* Has it been cached */
        if((buffer = (Vector) peers.get(server)) == null || buffer.size() == 0) {
            // A host that is missing from the cache, or that has an empty cached Vector, is
            // resolved again, and the new ids replace the old entry.
            buffer = resolveEndpointIds(server);
            peers.put(server, buffer);
        }
        
        peerId = ((Byte) buffer.firstElement()).byteValue();
        
        active = new TableDescriptor();
        active.setNameAndEncoding(currentEntry.getName(), currentEntry.getNameCharset());
        active.setType(peerId);
        active.setFlags(filter.getChannel());
        // The mapping holds start PID to source PID, as fillServiceRecord builds it.
        // findKeyByValue therefore turns the PMT PID back into its start PID, and
        // fillServiceRecord reads that pair back from version and length.
        active.setVersion(filter.findKeyByValue(currentEntry.getPmtPid()));
        active.setStartIndex(currentEntry.getServiceId());
        active.setLength(currentEntry.getPmtPid());
        PCR = currentEntry.getPcrPid();
        
        DescriptorBlock entry;
        Vector blocks = new Vector(0);
        
        ChannelKey part;
        Enumeration packets = currentEntry.getStreams().elements();
        short pid;
        while(packets.hasMoreElements()) {
            part = (ChannelKey) packets.nextElement();
            entry = new DescriptorBlock();
            entry.setKind(part.getSlot());
            pid = part.getPid();
            entry.setFlagMid(pid == PCR);
            entry.setFlagLow(true);
            // Example: with the mapping 512 to 256, a stream at PID 256 is written with start
            // index 512 and end index 256.
            entry.setStartIndex(filter.findKeyByValue(pid));
            entry.setEndIndex(pid);
            entry.setSubkind(peerId);
            blocks.add(entry);
        }
        
        if(currentEntry.findStream(PCR) == null) {
            /* PCR Only */
            entry = new DescriptorBlock();
            entry.setFlagMid(true);
            entry.setFlagLow(false);
            entry.setStartIndex(filter.findKeyByValue(PCR));
            entry.setEndIndex(PCR);
            entry.setSubkind(peerId);
            blocks.add(entry);
        }
        
        active.setRecords(blocks);
        
        return storeMessage(mainId, active);
    }
    
    /**
     * Post Key meta data
     * 
     * @param destId
     * @param oKey
     * @param kept
     * @param socketBroker
     * @return
     * @throws NetException
     */
    protected final byte buildSelectedPidRecord(byte destId, ChannelTiming oKey, MuxFilter kept, Hashtable socketBroker) throws NetException {
        // Stores one channel group for a component filter. Its type is the host's first socket id
        // and its value is the timestamp of the ChannelTiming key. Each mapped PID gets a block
        // from its start PID to that PID. Returns the group id, which createOutput stores as the
        // filter's priority.
        Enumeration sysDescs;
        DescriptorBlock func;
        byte peerID;
        Short mainKey;
        
        /* Get table or add if it is missing */
        EntryList server = kept.getHost();
        Vector buffer;
        if((buffer = (Vector) socketBroker.get(server)) == null || buffer.size() == 0) {
            buffer = resolveEndpointIds(server);
            socketBroker.put(server, buffer);
        }
        
        peerID = ((Byte) buffer.firstElement()).byteValue();
        
        /* Create Group */
        DataBlock entity = new DataBlock();
        entity.setType(peerID);
        entity.setValue(oKey.getTimestamp());
        
        // The elements of getMapping are used as end PIDs, and findKeyByValue gives each one's
        // start PID, the reverse of the pairs fillServiceRecord and applyChannelGroups build.
        for(sysDescs = kept.getMapping().elements();sysDescs.hasMoreElements();) {
            mainKey = (Short) sysDescs.nextElement();
            Short startKey = kept.findKeyByValue(mainKey);
            func = new DescriptorBlock();
            func.setStartIndex(startKey.shortValue());
            func.setEndIndex(mainKey.shortValue());
            func.setSubkind(peerID);
            entity.addEntry(func);
        }
        
        return storeChannelGroup(destId, entity);
    }

    /**
     * Associate the key streams with the unscrambled channel groups
     * 
     * @param connections
     * @param groups
     * @param service
     * @param configuration
     * @param sessions
     */
    protected static void bindKeyStreams(Vector connections, Hashtable groups, VegaMuxService service, SimulcryptConfig configuration, Hashtable sessions) {
        
        // For each ConnectionConfig, sets it enabled when hasCatEntry is true for its audio PID,
        // then scans every unscrambled group. A group whose first block starts at that PID gives
        // the config its stream type (the socket id) and scramble mode (the group id), and adds an
        // ECM route with the service found for the config's id. Each group's socket id is mapped
        // to its session host on every pass.
        Enumeration enum1, enum2;
        Byte groupId;
        ConnectionConfig unscrambled;
        MuxPeer peer;
        ServiceTableCache cache;
        DataBlock tsEntry;
        DescriptorBlock currentEntry;
        
        cache = (ServiceTableCache) service.getTableHolder().getOwner();
        
        for(enum1 = connections.elements();enum1.hasMoreElements();) {
            unscrambled = (ConnectionConfig) enum1.nextElement();
            
            unscrambled.setEnabled(cache.hasCatEntry(unscrambled.getAudioPid()));
            /* For each entry in the Unscrambled table */
            for(enum2 = groups.keys();enum2.hasMoreElements();) {
                groupId = (Byte) enum2.nextElement();
                tsEntry = (DataBlock) groups.get(groupId);
                peer = (MuxPeer) sessions.get(tsEntry.getType());
                service.setPeerHost(tsEntry.getType(), peer.getHost());
                // Only the first block of each group is compared with the audio PID.
                currentEntry = (DescriptorBlock) tsEntry.getEntries().firstElement();
                if(currentEntry.getStartIndex() == unscrambled.getAudioPid()) {
                    unscrambled.setStreamType(tsEntry.getType());
                    unscrambled.setScrambleMode(groupId.byteValue());
                    service.addEcmRoute(unscrambled, configuration.findService(unscrambled.getId()));
                }
            }
        }
    }
    
    /**
     * Register the key streams in the given slot
     * 
     * @param ProgramSlot_Num
     * @param streams
     * @param streamCache
     */
    protected final void registerKeyStreams(byte ProgramSlot_Num, Vector streams, Hashtable streamCache) throws NetException {
        // Opens one socket of mode 1 for the address and port of the first ConnectionConfig and
        // caches it in streamCache under a new EntryList, so createOutput records it as a peer
        // host. Then each config gets its own channel group in the given slot: a single block at
        // its audio PID, value 0, and the socket id as type. An empty list writes nothing.
        if(streams.size() > 0) {
            ConnectionConfig tmpComponent;
            AddressRange pairs;
            EntryList server;
            Vector buffer;
            DataBlock tmpSrvMap;
            DescriptorBlock tmpBlock;
            
            byte scramblerId = -1;
            
            tmpComponent = (ConnectionConfig) streams.firstElement();
            // Only the first config's address and port are used, so every key stream in the list
            // goes through this one socket.
            pairs = new AddressRange(tmpComponent.getAddress(), tmpComponent.getPort());
            pairs.setMode((byte) 1);
            server = new EntryList(new ServiceTableCache(), pairs);
            
            buffer = resolveEndpointIds(server);
            streamCache.put(server, buffer);
            
            scramblerId = ((Byte) buffer.firstElement()).byteValue();
            
            for(Enumeration enum2 = streams.elements();enum2.hasMoreElements();) {
                tmpComponent = (ConnectionConfig) enum2.nextElement();
                tmpSrvMap = new DataBlock();
                tmpSrvMap.setType(scramblerId);
                tmpSrvMap.setValue(0);
                tmpBlock = new DescriptorBlock();
                tmpBlock.setStartIndex(tmpComponent.getAudioPid());
                tmpBlock.setEndIndex(tmpComponent.getAudioPid());
                tmpBlock.setSubkind(scramblerId);
                tmpSrvMap.addEntry(tmpBlock);
                // The returned group id becomes the scramble mode, the same role bindKeyStreams
                // gives the group id when reading back.
                tmpComponent.setScrambleMode(storeChannelGroup(ProgramSlot_Num, tmpSrvMap));
                tmpComponent.setStreamType(scramblerId);
                tmpComponent.setDirty(false);
            }
        }
    }

    /**
     * Via Driver
     * 
     * @param socketId
     * @return
     * @throws NetException
     */
    protected SocketAddressInfo getRawDescriptor(byte socketId) throws NetException {
        // Protected and not final, so a subclass can replace it; loadEndpointRoute reads routes
        // through it.
        return newDriver.readSocketInfo(socketId);
    }

    /**
     * Via Driver
     * 
     * @param sockInfo
     * @return
     * @throws NetException
     */
    protected byte storeDescriptor(SocketAddressInfo sockInfo) throws NetException {
        // Protected and not final; storeEndpointRoute writes every route through it and returns
        // the socket id from here.
        return newDriver.writeSocketInfo(sockInfo);
    }

    /**
     * Get Socket Info
     * 
     * @param streamId
     * @return
     * @throws NetException
     */
    protected PeerAddress fetchSocketDescriptor(byte streamId) throws NetException {
        // collectSocketBindings reads each device socket through this method.
        return newDriver.readPeerAddress(streamId);
    }

    /**
     * Store Socket Info
     * 
     * @param sockInfo
     * @return
     * @throws NetException
     */
    protected byte storeSocketDescriptor(PeerAddress sockInfo) throws NetException {
        // resolveEndpointIds, resolveIdsForService and createOutput open sockets through this
        // method; the returned byte is the new socket id.
        return newDriver.writePeerAddress(sockInfo);
    }

    /**
     * Get Tables
     * 
     * @param slotId
     * @param peerId
     * @return TableDescriptor
     * @throws NetException
     */
    protected TableDescriptor fetchMessage(byte slotId, byte peerId) throws NetException {
        // Both service builders read table descriptors through this method, keyed by slot and
        // service reference.
        return newDriver.readTableDescriptor(slotId, peerId);
    }

    /**
     * Store Records
     * 
     * @param slotId
     * @param recEntry
     * @return
     * @throws NetException
     */
    protected byte storeMessage(byte slotId, TableDescriptor recEntry) throws NetException {
        // buildBasicRecord and buildServiceRecord store through this method; the returned id is
        // what filters keep as priority.
        return newDriver.writeTableDescriptor(slotId, recEntry);
    }

    /**
     * Command to list the Groups of a stream
     * 
     * @param streamId
     * @return
     */
    protected final Vector listChannelIds(byte streamId) throws NetException {
        return newDriver.readChannelIds(streamId);
    }

    /**
     * Command to retrieve the entries in a stream
     * 
     * @param targetDest
     * @param groupId
     * @return
     * @throws NetException
     */
    protected DataBlock fetchChannelGroup(byte targetDest, byte groupId) throws NetException {
        // Both service builders read each channel group through this method before sorting it by
        // session kind.
        return newDriver.readChannelGroup(targetDest, groupId);
    }

    /**
     * Command to create or change an entry
     * 
     * @param targetDest
     * @param entry
     * @return
     * @throws NetException
     */
    protected byte storeChannelGroup(byte targetDest, DataBlock entry) throws NetException {
        // buildSelectedPidRecord, registerKeyStreams and buildEmmRecords store groups through this
        // method and keep the id it returns.
        return newDriver.writeChannelGroup(targetDest, entry);
    }

    /**
     * Find all socket -> stream Identifiers for sources
     * 
     * @return
     * @throws Exception
     */
    protected Vector collectSocketBindings() throws Exception {
        
        // Turns each device socket into a session. Type 0 sockets each get their own kind 0
        // MuxSession, with a mode 2 single-port route and a ServiceTableCache owner. Type 1
        // sockets are grouped by tag, and each tag becomes one kind 1 MuxSession whose flags hold
        // the tag and whose route holds all ports of the group with a null owner. Each session's
        // options map a port to a socket id, and buildServiceList inverts them. Other socket types
        // are ignored.
        Vector collector, ports;
        Hashtable tmpHash;
        Hashtable bindings;
        Byte peerId;
        int i_ter;
        InetSocketAddress sockInfo;
        MuxSession tmpInfo;
        InetAddress address;
        Short portHeader;
        PeerAddress peerAddress;
        
        collector = new Vector(0);
        
        /* Get all entries, for each open group, create new entry */
        tmpHash = new Hashtable(0);
        Vector deviceIds = newDriver.listDeviceIds();
        for(i_ter = 0;i_ter < deviceIds.size();i_ter++) {
            peerId = (Byte) deviceIds.get(i_ter);
            /* Get the socket Info */
            peerAddress = fetchSocketDescriptor(peerId);
            
            switch(peerAddress.getType()) {
                case 0:
                    sockInfo = peerAddress.getSocketAddress();
                    AddressRange addrGroup = new AddressRange(sockInfo.getAddress(), sockInfo.getPort());
                    addrGroup.setMode((byte) 2);
                    
                    EntryList component = new EntryList(new ServiceTableCache(), addrGroup);

                    MuxSession pairs = new MuxSession();
                    pairs.setKind((byte) 0);
                    pairs.setHost(component);
                    /* Set the port and the socket id */
                    pairs.putOption(sockInfo.getPort(), peerId.byteValue());
                    collector.add(pairs);
                    break;
                // The tag is the channel id that resolveIdsForService wrote, so all sockets opened
                // for one group come back together here.
                case 1:
                    portHeader = new Short(peerAddress.getTag());
                    bindings = (Hashtable) tmpHash.get(portHeader);
                    if(bindings == null) {
                        bindings = new Hashtable(0);
                        tmpHash.put(portHeader, bindings);
                    }
                    bindings.put(peerId, peerAddress);
                    break;
                default:
                    break;
            }
        }
        
        /* Register all ports, get main destination */
        for(Enumeration enum1 = tmpHash.keys();enum1.hasMoreElements();) {
            portHeader = (Short) enum1.nextElement();
            bindings = (Hashtable) tmpHash.get(portHeader);
            tmpInfo = new MuxSession();
            tmpInfo.setKind((byte) 1);
            tmpInfo.setFlags(portHeader.shortValue());
            
            address = null;
            ports = new Vector(0);
            
            /* Set all available ports in Destination */
            for(Enumeration enum2 = bindings.keys();enum2.hasMoreElements();) {
                peerId = (Byte) enum2.nextElement();
                peerAddress = (PeerAddress) bindings.get(peerId);
                sockInfo = peerAddress.getSocketAddress();
                // Only one address is kept per tag. Each socket overwrites it, so the one read
                // last in the Hashtable's enumeration order is used.
                address = sockInfo.getAddress();
                ports.add(Integer.valueOf(sockInfo.getPort()));
                tmpInfo.putOption(sockInfo.getPort(), peerId.byteValue());
            }
            
            AddressRange addrGroup = new AddressRange(address, ports);
            // linkEcmByChannel fills this null owner from the service's PMT when it links these
            // groups.
            tmpInfo.setHost(new EntryList(null, addrGroup));
            collector.add(tmpInfo);
        }
        
        return collector;
    }

    /**
     * Find all endpoint bound to socket information
     * 
     * @param entryList
     * @return
     * @throws NetException
     */
    protected Vector resolveEndpointIds(EntryList entryList) throws NetException {
        // Opens one new type 0 socket for the first route entry's address and getMinPort, and
        // returns its id in a one-element Vector. Most callers cache the result per EntryList and
        // call this only when their cache has no ids for the host.
        Vector endpoints;
        AddressRange entry;
        
        endpoints = new Vector(0);
        entry = (AddressRange) entryList.getFirstEntry();
        endpoints.add(Byte.valueOf(storeSocketDescriptor(new PeerAddress((byte) 0, entry.getAddress(), entry.getMinPort()))));
        return endpoints;
    }

    /**
     * Find all endpoint bound to socket information
     * 
     * @param entryList
     * @param id
     * @return
     * @throws NetException
     */
    protected final Vector resolveIdsForService(EntryList entryList, short id) throws NetException {
        
        // Opens type 1 sockets tagged with id, their number depending on the host's owner. A
        // ServiceTableCache gives one socket at getMinPort. A CopyableValue gives one socket for
        // every second port from getLowestPort up to getMaxPort inclusive. Any other owner,
        // including null, gives none. Example: ports 5000 to 5005 give sockets at 5000, 5002 and
        // 5004, and the loop stops at 5006.
        Vector socketAddresses;
        Priority getResult;
        AddressRange entryRanges;
        int point;
        PeerAddress scefData;
        
        socketAddresses = new Vector(0);
        
        getResult = entryList.getOwner();
        if(getResult instanceof ServiceTableCache) {
            /* One per peer field */
            entryRanges = (AddressRange) entryList.getFirstEntry();
            scefData = new PeerAddress((byte) 1, entryRanges.getAddress(), entryRanges.getMinPort());
            scefData.setTag(id);
            socketAddresses.add(Byte.valueOf(storeSocketDescriptor(scefData)));
        } else if(getResult instanceof CopyableValue) {
            /* One socket for every second port of the range */
            entryRanges = (AddressRange) entryList.getFirstEntry();
            for(point = entryRanges.getLowestPort();point <= entryRanges.getMaxPort();point += 2) {
                scefData = new PeerAddress((byte) 1, entryRanges.getAddress(), point);
                scefData.setTag(id);
                socketAddresses.add(Byte.valueOf(storeSocketDescriptor(scefData)));
            }
        }
        return socketAddresses;
    }

    /**
     * Command to create a single stream
     * 
     * @param entry
     * @return
     * @throws NetException
     */
    protected final byte storeEndpointRoute(EntryList entry) throws NetException {
        // Writes the first route entry as a socket and returns the new socket id. Mode 1 becomes
        // family 0 and every other mode family 1; the timeout comes from the owner's value, and
        // the flag 2 and level 1 are fixed. loadEndpointRoute maps the families back to modes, so
        // the owner must not be null.
        SocketAddressInfo socketInfo;
        AddressRange entryRanges;
        
        socketInfo = new SocketAddressInfo();
        socketInfo.setNames(entry.getLabel(), entry.getEncoding());
        entryRanges = (AddressRange) entry.getFirstEntry();
        socketInfo.setInetAddress(entryRanges.getAddress());
        socketInfo.setPort(entryRanges.getMinPort());
        if(entryRanges.getMode() == 1) {
            socketInfo.setFamily((byte) 0);
        } else {
            socketInfo.setFamily((byte) 1);
        }
        socketInfo.setFlag((byte) 2);
        socketInfo.setTimeout(entry.getOwner().getValue());
        socketInfo.setLevel((byte) 1);
        return storeDescriptor(socketInfo);
    }

    /**
     * Read a stream route from the device into the entry list
     * 
     * @param socketId
     * @param entry
     * @return the state of the route
     * @throws NetException
     */
    protected final byte loadEndpointRoute(byte socketId, EntryList entry) throws NetException {
        // Reads socket info into the entry list. Family 0 gives mode 1 and family 1 gives mode 2;
        // any other family leaves the new range's mode unset. The entry list must already have an
        // owner, because the timeout is written into it. Returns the socket state, which the
        // builders use as the service status.
        SocketAddressInfo socketInfo = getRawDescriptor(socketId);
        entry.setLabelAndEncoding(socketInfo.getName(), socketInfo.getEncoding());
        AddressRange entryRanges = new AddressRange(socketInfo.getInetAddress(), socketInfo.getPort());
        if(socketInfo.getFamily() == 0) {
            entryRanges.setMode((byte) 1);
        } else if(socketInfo.getFamily() == 1) {
            entryRanges.setMode((byte) 2);
        }
        entry.setFirstEntry(entryRanges);
        entry.getOwner().setValue(socketInfo.getTimeout());
        return socketInfo.getState();
    }

    /**
     * Transmit Tables (Updates or create new destinations)
     * 
     * @param output
     * @param pairs
     * @param destinations
     * @throws NetException
     */
    protected void sendTableUpdates(byte output, Hashtable pairs, Hashtable destinations) throws NetException {
        
        // Builds one EntryRecord per table. A type 0 state sends the table itself in mode 0. A
        // type 2 state sends a mode 2 reference to the first socket id of its host; that id is
        // resolved and cached in destinations the first time. Other types send nothing. Every
        // state is set inactive whether or not a record was built, and all records go to the
        // output slot in one writeTables call.
        ServiceRef entry;
        Vector endpoints;
        EntryList outputEntry;
        EntryRecord record;
        Table streams;
        byte enabled;
        
        endpoints = new Vector(0);
        for(Enumeration enum1 = pairs.keys();enum1.hasMoreElements();) {
            streams = (Table) enum1.nextElement();
            entry = (ServiceRef) pairs.get(streams);
            /* Check component type */
            switch(entry.getType()) {
                case 0:
                    record = new EntryRecord();
                    record.setTableId(streams.getTableId());
                    record.setPid(streams.getPid());
                    record.setMode((byte) 0);
                    record.setPayload(streams);
                    endpoints.add(record);
                    break;
                case 2:
                    outputEntry = entry.getHost();
                    
                    Vector keyAvailableStreams = (Vector) destinations.get(outputEntry);
                    if(keyAvailableStreams == null || keyAvailableStreams.size() == 0) {
                        keyAvailableStreams = resolveEndpointIds(outputEntry);
                        destinations.put(outputEntry, keyAvailableStreams);
                    }
                    enabled = ((Byte) keyAvailableStreams.firstElement()).byteValue();
                    record = new EntryRecord();
                    record.setServiceId(streams.getServiceId());
                    // The record value comes from the host owner's value, the field
                    // applyServiceInformation fills back when reading.
                    record.setValue(outputEntry.getOwner().getValue());
                    record.setPid(streams.getPid());
                    record.setMode((byte) 2);
                    record.setPeerId(enabled);
                    record.setReferencePid(streams.getPid());
                    endpoints.add(record);
                    break;
                default:
                    break;
            }
            entry.setActive(false);
        }
        
        newDriver.writeTables(output, endpoints);
    }
    
    /**
     * Add extra information to the stream from the device's tables
     * 
     * @param slotId
     * @param streamEntry
     * @param peers
     * @throws NetException
     */
    protected void applyServiceInformation(byte slotId, VegaMuxService streamEntry, Hashtable peers) throws NetException {
        
        // Reverses sendTableUpdates for one slot. Mode 0 records add their payload table with its
        // max size, plus the PID for a PMT. Mode 2 records map their socket id to the session
        // host, copy the record value into the host's owner and register the host for the table
        // id. Then, on firmware from v1.8 with no table 78 in the cache, an empty IndexedTable is
        // added if any service's entry in table 66 is read-only.
        Vector bindings;
        Enumeration enum1;
        EntryList component;
        MuxPeer peer;
        EntryRecord entry;
        ServiceTableCache cache;
        Hashtable services;
        int i_ter;
        
        services = newDriver.readServiceVectors(slotId);
        
        LOGGER.info("Getting service information..."); //$NON-NLS-1$
        
        /* For each vector */
        for(enum1 = services.elements();enum1.hasMoreElements();) {
            bindings = (Vector) enum1.nextElement();
            for(i_ter = 0;i_ter < bindings.size();i_ter++) {
                entry = (EntryRecord) bindings.get(i_ter);
                switch(entry.getMode()) {
                    case 0:
                        /* Add tables to list if possible */
                        Table tmpTable = entry.getPayload();
                        
                        tmpTable.setMaxSize(entry.getValue());
                        if(tmpTable instanceof PmtTable) {
                            ((PmtTable) tmpTable).setPid(Short.valueOf(entry.getPid()));
                        }
                        streamEntry.addTable(tmpTable);
                        break;
                    case 2:
                        /* Find peerId and peerId exact location */
                        peer = ((MuxPeer) peers.get(new Byte(entry.getPeerId())));
                        // peers is keyed by Byte socket id, the same keys buildServiceList puts
                        // into serviceOps.
                        streamEntry.setPeerHost(entry.getPeerId(), peer.getHost());
                        component = peer.getHost();
                        component.getOwner().setValue(entry.getValue());
                        streamEntry.addTableOfType(entry.getTableId(), component);
                        break;
                    default:
                        break;
                }
            }
        }
        
        // The version comes from the device itself for an IpmuxDevice and from encoder 1 for an
        // OrionEncapsulatorDevice. For any other device it stays null and is passed to
        // compareVersions unchanged.
        String firmVersion = null;
        DeviceManager dev_manager = DeviceManager.getInstance();
        AbstractDevice dev = dev_manager.getCurrentDevice();
        if(dev instanceof IpmuxDevice) {
            firmVersion = dev.getNameFormat().getValue();
        } else if(dev instanceof OrionEncapsulatorDevice) {
            firmVersion = ((OrionEncapsulatorDevice) dev).getEncoder(1).getNameFormat().getValue();
        }
        // cache is assigned inside the condition. Because && short-circuits, it is only set when
        // the version test passes, which is also the only way into the body that uses it.
        if((ByteUtils.compareVersions(firmVersion, "v1.8") >= 0) //$NON-NLS-1$
                && ((IndexedTable) (cache = (ServiceTableCache) streamEntry.getTableHolder().getOwner()).getTable((byte) 78)) == null) {
            /*
             * We are on a firmware that supports this operation, check for some table and make sure we
             * don't already have one
             */
            Multiplex service;
            boolean flagTable = false;
            for(Enumeration servCheck = cache.getServices().elements();servCheck.hasMoreElements();) {
                service = (Multiplex) servCheck.nextElement();
                TableEntry serv = ((EntrySection) cache.getTable((byte) 66)).findEntry(service.getServiceId());
                // flagTable turns true at the first read-only entry, but the loop still visits
                // every service.
                flagTable = flagTable || serv.isReadOnly();
            }
            if(flagTable)
                streamEntry.addTable(new IndexedTable());
        }
    }

    /**
     * Send the base tables of the service
     * 
     * @param streamEntry
     * @throws NetException
     */
    protected void collectTablesForService(VegaMuxService streamEntry) throws NetException {
        // Resends tables 0 and 66 and, when present, table 64 to the service's main slot through
        // updateTables; removeStream calls it after dropping a service.
        ServiceTableCache cache;
        Table table;
        Vector ret = new Vector(0);
        cache = (ServiceTableCache) streamEntry.getTableHolder().getOwner();
        /* Base Tables, almost mandatory */
        ret.add(cache.getTable((byte) 0));
        ret.add(cache.getTable((byte) 66));
        if((table = cache.getTable((byte) 64)) != null)
            ret.add(table);
        updateTables(streamEntry, ret);
    }

    /**
     * Update Tables
     * 
     * @param output
     * @param entry_vec
     * @throws NetException
     */
    public final void updateTables(VegaMuxService output, Vector entry_vec) throws NetException {
        
        // Pairs each table with its state. For type 2 states, it copies the endpoint ids the
        // service already holds for the host into streams, so sendTableUpdates reuses them instead
        // of opening sockets. Hosts with no ids are left out and get a new socket there.
        // Afterwards, every host in streams, including those sendTableUpdates added, has its ids
        // recorded as peer hosts.
        Hashtable streams, pair;
        Table tmpTable;
        ServiceRef tmpRef;
        Enumeration enum1;
        EntryList holder;
        /* Vector of endpoint ids */
        Vector endselected;
        
        pair = new Hashtable(0);
        streams = new Hashtable(0);
        
        for(Enumeration enum2 = entry_vec.elements();enum2.hasMoreElements();) {
            tmpTable = (Table) enum2.nextElement();
            tmpRef = output.getTableState(tmpTable);
            pair.put(tmpTable, tmpRef);
            if(tmpRef.getType() == 2) {
                holder = tmpRef.getHost();
                endselected = new Vector(0);
                
                for(enum1 = output.getEndpointIds(holder).elements();enum1.hasMoreElements();) {
                    // Copy to list to pass to function
                    endselected.add((Byte) enum1.nextElement());
                }
                if(endselected.size() > 0)
                    streams.put(holder, endselected);
            }
        }
        sendTableUpdates(output.getSlotId(), pair, streams);
        
        for(Enumeration enum2 = streams.keys();enum2.hasMoreElements();) {
            holder = (EntryList) enum2.nextElement();
            for(enum1 = ((Vector) streams.get(holder)).elements();enum1.hasMoreElements();) {
                output.setPeerHost(((Byte) enum1.nextElement()).byteValue(), holder);
            }
        }
    }

    /**
     * Remove the entry from filter and other streams
     * 
     * @param worker
     * @param delReq
     * @throws NetException
     */
    public void removeStream(VegaMuxService worker, Multiplex delReq) throws NetException {
        // For a MuxFilter, deletes the channel group whose id the filter keeps as its priority
        // from the service's main slot. Every entry then has its service removed from the
        // VegaMuxService, and the base tables are resent without it.
        MuxEntry tmpService;
        
        tmpService = worker.getServiceInfo(delReq.getServiceId());
        if(tmpService instanceof MuxFilter) {
            MuxFilter filter = ((MuxFilter) tmpService);
            newDriver.deleteChannelGroup(worker.getSlotId(), filter.getPriority());
        }
        worker.removeService(delReq.getServiceId());
        collectTablesForService(worker);
    }

    /**
     * Fill out service descriptor with aditional data
     * 
     * @param target
     * @param descriptorGroups
     * @param data
     * @param associations
     */
    private static void fillServiceRecord(byte target, TableDescriptor descriptorGroups, VegaMuxService data, Hashtable associations) {
        // Rebuilds a MuxFilter from one table descriptor. Its channel comes from flags, its slot
        // from the start index, and its host from the session of the descriptor's socket id. Each
        // block adds a start-to-end pair to the mapping, and blocks of kind 0 or -3 also register
        // their end PID with the cache. The version-to-length pair is added last, the way
        // buildServiceRecord writes the PMT PID; target becomes the filter's priority.
        MuxFilter entry;
        DescriptorBlock vals;
        Vector PidLists;
        ServiceTableCache tableCache;
        Enumeration vals_enum;
        Hashtable aggregate;
        tableCache = (ServiceTableCache) data.getTableHolder().getOwner();
        entry = new MuxFilter();
        entry.setChannel(descriptorGroups.getFlags());
        entry.setSlot(descriptorGroups.getStartIndex());
        MuxPeer peer = (MuxPeer) associations.get(new Byte(descriptorGroups.getType()));
        data.setPeerHost(descriptorGroups.getType(), peer.getHost());
        entry.setHost(peer.getHost());
        
        aggregate = new Hashtable(0);
        
        PidLists = descriptorGroups.getRecords();
        for(vals_enum = PidLists.elements();vals_enum.hasMoreElements();) {
            vals = (DescriptorBlock) vals_enum.nextElement();
            aggregate.put(new Short(vals.getStartIndex()), new Short(vals.getEndIndex()));
            switch(vals.getKind()) {
                case 0x00:
                case -3:
                    tableCache.addServicePid(descriptorGroups.getStartIndex(), vals.getEndIndex());
                    break;
                default:
                    break;
            }
        }
        
        /* Add PCR */
        aggregate.put(new Short(descriptorGroups.getVersion()), new Short(descriptorGroups.getLength()));
        // The descriptor's tag is passed to configure after the mapping and priority are set.
        entry.setMapping(aggregate);
        entry.setPriority(target);
        /* Config by parameter (tag) */
        entry.configure(descriptorGroups.getTag(), false);
        data.putServiceInfo(descriptorGroups.getStartIndex(), (MuxEntry) entry);
    }

    /**
     * Fill EMM information from tables
     * 
     * @param target
     * @param keyBindings
     * @param peerIds
     * @throws NetException
     */
    private Vector buildEmmRecords(byte target, MuxGroup keyBindings, Hashtable peerIds) throws NetException {
        // Resolves the group's host to type 1 socket ids tagged with the group's channel, cached
        // per host in peerIds, and stores one channel group per id, each with a single block at
        // the channel PID. The same DataBlock and block are reused, with their type and subkind
        // changed before each store. Returns the new group ids in socket order.
        EntryList associations;
        Vector cached;
        associations = keyBindings.getHost();
        
        if((cached = (Vector) peerIds.get(associations)) == null) {
            // Only a missing entry is resolved here. A cached empty Vector is kept as it is, and
            // then no groups are stored.
            cached = resolveIdsForService(associations, keyBindings.getChannel());
            peerIds.put(associations, cached);
        }
        Vector query = new Vector(0);
        DataBlock entry = new DataBlock();
        entry.setValue(0);
        
        DescriptorBlock header = new DescriptorBlock();
        /* Packet ID */
        header.setStartIndex(keyBindings.getChannel());
        header.setEndIndex(keyBindings.getChannel());
        entry.addEntry(header);
        
        Byte temp;
        for(Enumeration stack = cached.elements();stack.hasMoreElements();) {
            temp = (Byte) stack.nextElement();
            entry.setType(temp.byteValue());
            header.setSubkind(temp.byteValue());
            query.add(Byte.valueOf(storeChannelGroup(target, entry)));
        }
        
        return query;
    }

    /**
     * Fill Key data from stream
     * 
     * @param use
     * @param target
     * @param pairs
     */
    protected static void applyChannelGroups(Hashtable use, VegaMuxService target, Hashtable pairs) {
        
        // For each unscrambled group, maps its socket id to the session host. For every block of
        // the group, it then adds a component mapping from the start PID to the end PID, carrying
        // the group value as the timestamp. The MuxFilter created for that end key is configured
        // with the group's extra value and takes the group id as its priority.
        // buildSelectedPidRecord later reads the timestamp back as the group value.
        MuxPeer territory;
        Byte extra;
        Enumeration SEM_enum;
        Enumeration func_enum;
        DataBlock indrink;
        DescriptorBlock data;
        for(SEM_enum = use.keys();SEM_enum.hasMoreElements();) {
            extra = (Byte) SEM_enum.nextElement();
            indrink = (DataBlock) use.get(extra);
            
            territory = ((MuxPeer) pairs.get(indrink.getType()));
            target.setPeerHost(indrink.getType(), territory.getHost());
            for(func_enum = indrink.getEntries().elements();func_enum.hasMoreElements();) {
                data = (DescriptorBlock) func_enum.nextElement();
                ChannelTiming oldHand = new ChannelTiming();
                oldHand.setChannelId(data.getStartIndex());
                ChannelTiming newHand = new ChannelTiming();
                newHand.setChannelId(data.getEndIndex());
                newHand.setTimestamp(indrink.getValue());
                /* Target HOST */
                target.addComponentMapping(oldHand, newHand, territory.getHost());
                MuxFilter link = (MuxFilter) target.getComponentInfo(newHand);
                link.configure(indrink.getExtra(), false);
                // The group id becomes the priority here; createOutput replaces it with the id of
                // the newly stored group.
                link.setPriority(extra.byteValue());
            }
        }
    }
}
