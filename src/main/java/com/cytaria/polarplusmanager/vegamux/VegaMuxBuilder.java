package com.cytaria.polarplusmanager.vegamux;

import zenraro.NetException;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.BaseStream;
import zenraro.application.user.AbortException;
import zenraro.application.user.ProgressDialog;
import zenraro.newDriver.commands.TableDescriptor;
import zenraro.newDriver.commands.PeerAddress;
import zenraro.newDriver.commands.DataBlock;
import zenraro.newDriver.commands.CommandBlock;
import zenraro.newDriver.descriptors.Descriptor2;
import zenraro.newDriver.descriptors.GroupDescriptor;
import zenraro.tables.Table;

import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.ChannelTiming;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.ChannelKey;
import com.cytaria.polarplusmanager.dao.CopyableValue;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.Priority;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.simulcrypt.ChannelInfo;
import com.cytaria.polarplusmanager.simulcrypt.ConnectionConfig;
import com.cytaria.polarplusmanager.simulcrypt.CaDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.ServiceDescriptor;
import com.cytaria.polarplusmanager.simulcrypt.CloneableBase;
import com.cytaria.polarplusmanager.simulcrypt.RoutingTable;
import com.cytaria.polarplusmanager.simulcrypt.ServiceBinding;
import com.cytaria.polarplusmanager.simulcrypt.SimulcryptConfig;
import com.cytaria.polarplusmanager.simulcrypt.SimpleClone;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds VegaMuxService objects from the tables held by the manager, and writes a service back out
 * as tables, socket descriptors and routes.
 */
public class VegaMuxBuilder extends MultiplexOutputBuilder
{
   /**
    * Constructor
    * @param device - The device
    * @param type - The type passed on to the superclass
    * @throws NoPermissionException - If you lack permission to perform the action
    * @throws LicenceException2 - If you lack the licences to perform the action
    */
   public VegaMuxBuilder(final AbstractDevice device, final int type) throws NoPermissionException, LicenceException2
   {
      super(device, type);
      // This fixed key-to-value mapping goes to the manager before any table is read, so every
      // later lookup through the manager sees it.
      Hashtable mapping = new Hashtable(0);
      
      mapping.put(150994992, 1);
      mapping.put(150994993, 1);
      mapping.put(150995024, 1);
      mapping.put(150995025, 1);
      mapping.put(150995026, 1);
      mapping.put(150995040, 0);
      mapping.put(150995041, 0);
      
      this.newDriver.setMapping(mapping);
   }


   /**
    * Utility method to create a service table that provides a routing table
    * for incomming SI
    * @param tableId - The table ID to create
    * @param table - The table descriptor
    * @param channelsByGroup - Map of a CA group to its channels
    * @param service - The VegaMuxService to update
    * @param configuration - The simulcrypt configuration
    * @param peers - Map of a socket id to its peer
    */
   private static void addMultiplexedSection(final byte tableId,
                                                final TableDescriptor table, 
                                                final Hashtable channelsByGroup,
                                                final VegaMuxService service,
                                                final SimulcryptConfig configuration,
                                                final Hashtable peers)
   {
      //Create the main table
      MuxGroup group = new MuxGroup();

      // The first command block supplies the channel and the peer for the whole group. Callers
      // only reach this method when the extras are not empty.
      CommandBlock firstBlock = (CommandBlock)(table.getExtras().firstElement());

      group.setChannel(firstBlock.getTag());

      // The peer map is keyed by the boxed byte from the block header, which matches the byte
      // level ids used as keys in loadServiceTables.
      MuxPeer peer = (MuxPeer)(peers.get(((Byte)(firstBlock.getHeader().firstElement()))));
      EntryList host = peer.getHost();
      service.setPeerHost(table.getType(), host);
      group.setHost(host);

      group.setItem(tableId);

      // The group is stored under the table start index, and the routing table built below is
      // added under the same index.
      service.putServiceInfo(table.getStartIndex(), group);

      //Add a routing table for the table referenced in the descriptor loop
      ServiceTableCache cache = (ServiceTableCache)(service.getTableHolder().getOwner());

      // This stays null unless a GroupDescriptor is found. Each GroupDescriptor in the entries
      // replaces it, so only the last one found is kept.
      RoutingTable routing = null;
      Enumeration entries = table.getEntries().elements();
      while (entries.hasMoreElements())
      {
         Descriptor2 descriptor = (Descriptor2)(entries.nextElement());
         if (descriptor instanceof GroupDescriptor)
         {
            GroupDescriptor groupDescriptor = (GroupDescriptor)(descriptor);
            routing = new RoutingTable();
            CaDescriptor caGroup = configuration.findComponent(groupDescriptor.getGroupId());
            routing.setDescriptor(caGroup);

            //An active group takes all entries without per-pid channels
            if (caGroup.isActive())
            {
               // An active group gets a single unscrambled entry, and no pid is added to the
               // cache.
               routing.setServices(new SimpleClone(), new Vector(0));
            }
            else
            {
               Hashtable groups = groupDescriptor.getGroups();
               Enumeration serviceIds = groups.keys();
               while (serviceIds.hasMoreElements())
               {
                  Integer serviceId = (Integer)(serviceIds.nextElement());
                  ServiceDescriptor caService = configuration.findService(serviceId.intValue());
                  ServiceBinding scrambled = new ServiceBinding(caService);

                  Vector pids = (Vector)(groups.get(serviceId));
                  Enumeration pidEntries = pids.elements();
                  while (pidEntries.hasMoreElements())
                  {
                     Short pid = (Short)(pidEntries.nextElement());
                     // Only the first channel of the group with a matching pid is taken. A pid
                     // with no matching channel is dropped.
                     Enumeration channels = ((Vector)(channelsByGroup.get(caGroup))).elements();
                     while (channels.hasMoreElements())
                     {
                        ChannelInfo channel = (ChannelInfo)(channels.nextElement());
                        if (channel.getServiceId() == pid.shortValue())
                        {
                           //Add the pid to the table
                           cache.addServicePid(table.getStartIndex(), channel.getServiceId());

                           //Enable if in active routes
                           if (cache.isServicePidActive(table.getStartIndex(), channel.getServiceId()))
                           {
                              channel.setEnabled(true);
                           }

                           scrambled.addChannel(channel);
                           break;
                        }
                        //else ignore unspecified pids
                     }
                  }
                  routing.setServices(scrambled, new Vector(0));
               }
            }
         }
      }

      // Second pass over the command blocks. Pids here are registered per component, keyed by the
      // start index and the block tag.
      Enumeration blocks = table.getExtras().elements();
      while (blocks.hasMoreElements())
      {
         CommandBlock block = (CommandBlock)(blocks.nextElement());
         Enumeration descriptors = block.getDescriptors().elements();
         while (descriptors.hasMoreElements())
         {
            Descriptor2 descriptor = (Descriptor2)(descriptors.nextElement());
            if (descriptor instanceof GroupDescriptor)
            {
               GroupDescriptor groupDescriptor = (GroupDescriptor)(descriptor);

               //Handle empty group descriptors
               if (groupDescriptor.getLength() == 0)
               {
                  if (routing != null)
                  {
                     routing.addToAllKeys(block.getTag());
                  }
                  continue;
               }

               //No routing table was created from the table entries
               CaDescriptor caGroup = null;
               // With no group in the entries, the first block descriptor fixes the CaDescriptor. Later
               // blocks reuse it and their own group id is not read.
               if (routing == null)
               {
                  routing = new RoutingTable();
                  caGroup = configuration.findComponent(groupDescriptor.getGroupId());
                  routing.setDescriptor(caGroup);
               }
               else
               {
                  caGroup = routing.getDescriptor();
               }

               //An active group takes all entries without per-pid channels
               if (caGroup.isActive())
               {
                  routing.addKeyToService(block.getTag(), new SimpleClone());
               }
               else
               {
                  Hashtable groups = groupDescriptor.getGroups();
                  Enumeration serviceIds = groups.keys();
                  while (serviceIds.hasMoreElements())
                  {
                     Integer serviceId = (Integer)(serviceIds.nextElement());
                     ServiceDescriptor caService = configuration.findService(serviceId.intValue());
                     ServiceBinding scrambled = new ServiceBinding(caService);

                     Vector pids = (Vector)groups.get(serviceId);
                     Enumeration pidEntries = pids.elements();
                     while (pidEntries.hasMoreElements())
                     {
                        Short pid = (Short)pidEntries.nextElement();
                        Enumeration channels = ((Vector)channelsByGroup.get(caGroup)).elements();
                        while (channels.hasMoreElements())
                        {
                           ChannelInfo channel = (ChannelInfo)(channels.nextElement());
                           if (channel.getServiceId() == pid.shortValue())
                           {
                              //Add the pid to the table
                              cache.addComponentPid(table.getStartIndex(), block.getTag(), channel.getServiceId());

                              //Enable if in active routes
                              if (cache.isComponentPidActive(table.getStartIndex(), block.getTag(), channel.getServiceId()))
                              {
                                 channel.setEnabled(true);
                              }
                              scrambled.addChannel(channel);
                              break;
                           }
                           //else ignore unspecified pids
                        }
                     }
                     routing.addKeyToService(block.getTag(), scrambled);
                  }
               }
            }
         }
      }
      // Nothing is stored when neither pass met a GroupDescriptor.
      if (routing != null)
      {
         service.putSimulcryptService(table.getStartIndex(), routing);
      }
   }


   /**
    * Builds the table of a multiplexed service and stores it
    * @param tableId - The table ID
    * @param multiplex - The multiplexed service
    * @param group - The group entry of the service
    * @param routing - The routing table of the service, may be null
    * @param routes - Map of an entry list to its socket ids
    * @return The id the table was stored with
    * @throws NetException - If the table cannot be stored
    */
   protected final byte createServiceTableBody(final byte tableId,
                                               final Multiplex multiplex,
                                               final MuxGroup group,
                                               final RoutingTable routing,
                                               final Hashtable routes) throws NetException
   {
      // Route ids are cached per EntryList in the shared map. A host is resolved once, which
      // stores its socket descriptors and disables it, and createOutput assigns every cached id at
      // the end.
      EntryList host = group.getHost();
      Vector routeIds = (Vector)(routes.get(host));
      if (routeIds == null || routeIds.size() == 0)
      {
         routeIds = resolveEndpointIds(host);
         routes.put(host, routeIds);
      }
      // Only the first route id becomes the table type. The full list goes on the command block
      // below.
      byte routeId = (Byte)(routeIds.firstElement());
      TableDescriptor table = new TableDescriptor();
      // The descriptor has no fields for stream ids or a service type; as in
      // MuxConfigurator.writeElementaryEntry it carries the service name instead.
      table.setNameAndEncoding(multiplex.getName(), multiplex.getNameCharset());
      table.setType(routeId);
      table.setVersion((short) -1);
      table.setPcrPid((short) 8191);
      table.setServiceId(multiplex.getServiceId());

      Vector allKeys = new Vector(0);
      // allKeys stays an empty vector when routing is null. The table-level GroupDescriptor is
      // written only when at least one tag was marked for all keys, and unscrambled entries add
      // only the group id.
      if (routing != null && (allKeys = routing.getAllKeys()).size() != 0)
      {
         CaDescriptor caGroup = routing.getDescriptor();
         GroupDescriptor groupDescriptor = new GroupDescriptor();
         groupDescriptor.setGroupId(caGroup.getServiceId());
         Enumeration services = routing.getKeys();
         while (services.hasMoreElements())
         {
            CloneableBase entry = (CloneableBase)(services.nextElement());
            if (entry instanceof ServiceBinding)
            {
               ServiceBinding scrambled = (ServiceBinding)(entry);
               ServiceDescriptor caService = scrambled.getService();
               Vector pids = new Vector(0);
               Enumeration channels = scrambled.getChannels().elements();
               while (channels.hasMoreElements())
               {
                  ChannelInfo channel = (ChannelInfo)(channels.nextElement());
                  pids.add(new Short(channel.getServiceId()));
               }
               groupDescriptor.addGroup(caService.getId(), pids);
            }
         }
         table.addDescriptor(groupDescriptor);
      }

      CommandBlock block = new CommandBlock();
      block.setRoutes(routeIds);
      // The channel key is the stream whose PID is the group's channel: addMultiplexedSection
      // reads the channel back from this block's tag, and encapsulateInput gives both its id.
      ChannelKey key = multiplex.findStream(group.getChannel());
      block.setStreamType(key.getStreamType());
      block.setTag(key.getPid());
      if (routing != null)
      {
         // A tag marked for all keys gets an empty GroupDescriptor, mirroring the zero-length
         // descriptors read in addMultiplexedSection. That check comes before the per-key
         // services.
         if (allKeys.contains(new Short(key.getPid())))
         {
            block.addDescriptor(new GroupDescriptor());
         }
         else if (routing.hasService(key.getPid()))
         {
            CaDescriptor caGroup = routing.getDescriptor();
            GroupDescriptor groupDescriptor = new GroupDescriptor();
            groupDescriptor.setGroupId(caGroup.getServiceId());
            for (CloneableBase entry : (Vector<CloneableBase>) routing.getKeysForService(key.getPid()))
            {
               if (entry instanceof ServiceBinding)
               {
                  ServiceBinding scrambled = (ServiceBinding)(entry);
                  ServiceDescriptor caService = scrambled.getService();
                  Vector pids = new Vector(0);
                  Enumeration channels = scrambled.getChannels().elements();
                  while (channels.hasMoreElements())
                  {
                     ChannelInfo channel = (ChannelInfo)(channels.nextElement());
                     pids.add(new Short(channel.getServiceId()));
                  }
                  groupDescriptor.addGroup(caService.getId(), pids);
               }
            }
            block.addDescriptor(groupDescriptor);
         }
      }
      table.addCommandBlock(block);
      // The stored id is returned, and createOutput writes it back as the group item.
      return storeMessage(tableId, table);
   }


   /**
    * Builds a VegaMuxService for the given streaming service id
    * @param streamId - The streaming service id
    * @param levels - Map of a socket id to its MuxLevel
    * @param configuration - The simulcrypt configuration
    * @param endpoints - The simulcrypt endpoints
    * @param channelsByGroup - Map of a CA group to its channels
    * @return The created service
    * @throws Exception - If the service cannot be created
    */
   private VegaMuxService createServiceTable(final byte streamId,
                                             final Hashtable levels,
                                             final SimulcryptConfig configuration,
                                             final Vector endpoints,
                                             final Hashtable channelsByGroup) throws Exception
   {
      VegaMuxService service = new VegaMuxService();
      EntryList holder = service.getTableHolder();
      // The output route is registered before the tables are loaded, and its id becomes the
      // section route.
      byte routeId = loadEndpointRoute(streamId, holder);
      service.setSlotId(streamId);
      service.setLabelAndEncoding(holder.getLabel(), holder.getEncoding());
      service.setStatus(routeId, (byte) 2);
      applyServiceInformation(streamId, service, levels);

      Hashtable localBlocks = new Hashtable(0);
      Hashtable simulcryptBlocks = new Hashtable(0);
      Hashtable otherBlocks = new Hashtable(0);
      // Only the first endpoint counts as local. With no endpoints the address stays null and
      // equals never matches, so no block is sorted as local.
      InetAddress address = null;
      int port = 0;
      if (endpoints.size() > 0)
      {
         ConnectionConfig endpoint = (ConnectionConfig)(endpoints.firstElement());
         address = endpoint.getAddress();
         port = endpoint.getPort();
      }

      //Sort the blocks by the peer they are sent to
      Vector blockIds = listChannelIds(streamId);
      for (int index = 0; index < blockIds.size(); index++)
      {
         Byte blockId = (Byte)(blockIds.get(index));
         DataBlock block = fetchChannelGroup(streamId, blockId);
         MuxPeer peer = (MuxPeer)(levels.get(block.getSocketId()));
         AddressRange range = (AddressRange)(peer.getHost().getFirstEntry());
         boolean found = false;
         Enumeration groups = channelsByGroup.elements();
         // A block matches a simulcrypt channel on the address plus the lowest port. Such a match
         // wins over a local match.
         while (groups.hasMoreElements() && !found)
         {
            Vector channelList = (Vector)(groups.nextElement());
            Enumeration channels = channelList.elements();
            while (channels.hasMoreElements() && !found)
            {
               ChannelInfo channel = (ChannelInfo)(channels.nextElement());
               if (range.getAddress().equals(channel.getAddress()) && range.getMinPort() == channel.getPort())
               {
                  found = true;
               }
            }
         }
         if (found)
         {
            simulcryptBlocks.put(blockId, block);
         }
         else if (range.getAddress().equals(address) && range.getMinPort() == port)
         {
            localBlocks.put(blockId, block);
         }
         else
         {
            otherBlocks.put(blockId, block);
         }
      }
      bindKeyStreams(endpoints, localBlocks, service, configuration, levels);
      linkComponents(channelsByGroup, simulcryptBlocks, service, levels);
      applyChannelGroups(otherBlocks, service, levels);

      Vector tableIds = this.newDriver.listTableIds(streamId);
      for (int index = 0; index < tableIds.size(); index++)
      {
         Byte tableId = (Byte)(tableIds.get(index));
         TableDescriptor table = fetchMessage(streamId, tableId.byteValue());
         // Tables with sections are service sections, and those with only extras are multiplexed.
         // Tables with neither are skipped.
         if (table.getSections().size() > 0)
         {
            addSectionServices(tableId.byteValue(), table, channelsByGroup, service, configuration, levels);
         }
         else if (table.getExtras().size() > 0)
         {
            addMultiplexedSection(tableId.byteValue(), table, channelsByGroup, service, configuration, levels);
         }
      }
      return service;
   }


   /**
    * Stores a socket descriptor in a given optimization table
    * @param peerAddress - The PeerAddress to store
    * @return The key the PeerAddress was stored with
    * @throws NetException - If the PeerAddress cannot be stored
    */
   @Override
   protected final byte storeSocketDescriptor(final PeerAddress peerAddress) throws NetException
   {
      // The manager assigns the byte key under which the descriptor is kept.
      return this.newDriver.registerSocket(peerAddress);
   }


   /**
    * Gets a PeerAddress instance corresponding to the given key
    * @param key - The key of the PeerAddress to get
    * @throws NetException - If the key does not correspond to a retrievable
    *            object in the optimization table
    * @return The retrieved PeerAddress object
    */
   @Override
   protected final PeerAddress fetchSocketDescriptor(final byte key) throws NetException
   {
      return this.newDriver.getSocketDescriptor(key);
   }


   /**
    * Builds a separate MuxLevel object for each socket id found in the
    * socket bindings
    * @return A vector containing one entry for each MuxLevel that has
    *         been created
    * @throws Exception - If the levels cannot be created
    */
   @Override
   protected final Vector collectSocketBindings() throws Exception
   {
      Vector levels = new Vector(0);

      Vector socketIds = this.newDriver.listSocketIds();
      for (int index = 0; index < socketIds.size(); index++)
      {
         Byte socketId = (Byte)(socketIds.get(index));
         MuxLevel level = new MuxLevel();
         level.setLevel(socketId.byteValue());

         //Create entry lists
         PeerAddress peerAddress = fetchSocketDescriptor(socketId);
         // Types 0 and 1 map to range modes 1 and 2. resolveEndpointIds maps mode 1 back to type 0
         // and any other mode to type 1, so both places must change together. Other types create
         // no level.
         switch (peerAddress.getType())
         {
            case 0:
            {
               //Get the socket information
               InetSocketAddress socketAddress = peerAddress.getSocketAddress();
               AddressRange range = new AddressRange(socketAddress.getAddress(), socketAddress.getPort());
               range.setMode((byte) 1);
               level.setHost(new EntryList(new ServiceTableCache(), range));
               levels.add(level);
               break;
            }

            case 1:
            {
               InetSocketAddress socketAddress = peerAddress.getSocketAddress();
               AddressRange range = new AddressRange(socketAddress.getAddress(), socketAddress.getPort());
               range.setMode((byte) 2);
               level.setHost(new EntryList(new ServiceTableCache(), range));
               levels.add(level);
               break;
            }

            case 2:
            {
               // Only the last address is kept, while every port is collected. An empty list gives
               // a null address and no ports.
               InetAddress address = null;
               Vector ports = new Vector(0);
               Enumeration addresses = peerAddress.getAddresses().elements();
               while (addresses.hasMoreElements())
               {
                  InetSocketAddress socketAddress = (InetSocketAddress)(addresses.nextElement());
                  address = socketAddress.getAddress();
                  ports.add(Integer.valueOf(socketAddress.getPort()));
               }
               AddressRange range = new AddressRange(address, ports);
               // The owner class chooses the branch taken later in resolveEndpointIds.
               level.setHost(new EntryList(new CopyableValue(), range));
               levels.add(level);
               break;
            }

            default:
               break;
         }
      }
      return levels;
   }


   /**
    * Obtains a set of socket descriptor ids based on the EntryList given.
    * @param host - The EntryList hosting a group of addresses
    * @return The ids
    * @throws NetException - If an id cannot be obtained
    */
   @Override
   protected final Vector resolveEndpointIds(final EntryList host) throws NetException
   {
      Vector socketIds = new Vector(0);
      Priority owner = host.getOwner();
      // Any owner other than these two yields an empty vector.
      if (owner instanceof ServiceTableCache)
      {
         AddressRange range = (AddressRange)(host.getFirstEntry());
         PeerAddress peerAddress = new PeerAddress();
         if (range.getMode() == 1)
         {
            peerAddress.setType((byte) 0);
         }
         else
         {
            peerAddress.setType((byte) 1);
         }

         InetSocketAddress socketAddress = new InetSocketAddress(range.getAddress(), range.getMinPort());
         peerAddress.setSocketAddress(socketAddress);
         socketIds.add(Byte.valueOf(storeSocketDescriptor(peerAddress)));
      }
      else if (owner instanceof CopyableValue)
      {
         AddressRange range = (AddressRange)(host.getFirstEntry());
         PeerAddress peerAddress = new PeerAddress();

         peerAddress.setType((byte) 2);

         //Add every second port between the lowest and the highest port
         int port = range.getLowestPort();
         while (port <= range.getMaxPort())
         {
            peerAddress.addSocketAddress(new InetSocketAddress(range.getAddress(), port));
            port += 2;
         }
         socketIds.add(Byte.valueOf(storeSocketDescriptor(peerAddress)));
      }

      // The host is disabled once its ids are stored.
      host.setEnabled(false);
      return socketIds;
   }


   /**
    * Loads one service for each streaming service id configured.
    */
   @Override
   public final Vector loadServiceTables(final SimulcryptConfig configuration,
                                         final Vector endpoints,
                                         final Hashtable channelsByGroup)
         throws Exception
   {
      Vector services = new Vector(0);
      try
      {
         Vector levels = collectSocketBindings();
         //Prepare a lookup for all the levels
         Hashtable levelLookup = new Hashtable(0);
         Enumeration levelEntries = levels.elements();
         while (levelEntries.hasMoreElements())
         {
            MuxLevel level = (MuxLevel)(levelEntries.nextElement());
            levelLookup.put(level.getLevel(), level);
         }

         //Create multiplexed services
         Vector streamIds = this.newDriver.listStreamingServiceIds();
         for (int index = 0; index < streamIds.size(); index++)
         {
            VegaMuxService service = createServiceTable(((Byte)(streamIds.get(index))).byteValue(),levelLookup,configuration,endpoints,channelsByGroup);
            // Each service is refreshed once all of its tables and routes are loaded.
            service.cleanupServices();
            services.add(service);
         }
         return services;
      }
      catch (NetException netException)
      {
         LOGGER.error("Error loading the streaming services configured : ", netException);
         throw netException;
      }
      catch (LicenceException licenceException)
      {
         LOGGER.error("Error loading the streaming services configured : CODE: "+licenceException.getErrorCode()+" -- "+licenceException.getMessage(), licenceException);
         throw licenceException;
      }
      catch (Exception exception)
      {
         LOGGER.error("Error loading the streaming services configured", exception);
         throw exception;
      }
   }


   /**
    * Creates the output of the given service.
    */
   @Override
   public final void createOutput(final BaseStream stream, 
                                  final ProgressDialog progress) throws AbortException, NetException
   {
      // Only a VegaMuxService is accepted here. Any other stream fails the cast.
      VegaMuxService service = (VegaMuxService)(stream);
      if (progress != null)
      {
         progress.reportProgress("Creating Output", 10.0F);
      }

      //Store the table
      byte tableId = storeEndpointRoute(service.getTableHolder());

      service.getTableHolder().setEnabled(false);

      service.setSlotId(tableId);
      service.setStatus(1, (byte) 2);

      //Mark the service not-dirty
      service.setDirty(false);

      //Create a new hashtable to store the route ids per entry list
      Hashtable routes = new Hashtable(0);

      if (progress != null)
      {
         progress.reportProgress("Creating Multiplexed services", 30.0F);
      }

      //Create streaming services
      ServiceTableCache cache = (ServiceTableCache)(service.getTableHolder().getOwner());
      for (Multiplex multiplex : (Vector<Multiplex>) cache.getServices())
      {
         RoutingTable routing = service.getSimulcryptService(multiplex.getServiceId());

         MuxEntry entry = service.getServiceInfo(multiplex.getServiceId());
         // Entries that are neither a filter nor a group are still enabled and deactivated.
         if (entry instanceof MuxFilter)
         {
            MuxFilter filter = (MuxFilter)(entry);
            filter.setPriority(buildSectionEntry(tableId, multiplex, filter, routing, routes));
         }
         else if (entry instanceof MuxGroup)
         {
            MuxGroup group = (MuxGroup)(entry);
            group.setItem(createServiceTableBody(tableId, multiplex, group, routing, routes));
         }
         entry.configure(1, true);
         entry.setActive(false);

      }

      //Create Enhancements
      Enumeration timings = service.getComponentKeys().elements();
      while (timings.hasMoreElements())
      {
         ChannelTiming timing = (ChannelTiming)(timings.nextElement());
         MuxFilter filter = (MuxFilter)(service.getComponentInfo(timing));
         filter.setPriority(buildSelectedPidRecord(tableId, timing, filter, routes));
         filter.setActive(false);
      }

      //Update the pid values in the CaDescriptor objects
      assignPidsToFilters(tableId, service.getSimulcryptComponents(), routes);

      //Register key streams
      registerKeyStreams(tableId, service.getAllEcmRoutes(), routes);

      if (progress != null)
      {
         progress.reportProgress("Sending Service Information", 30.0F);
      }
      // The state of every cached table is collected before the single send.
      Hashtable states = new Hashtable(0);
      Enumeration tables = cache.getTableKeys();
      while (tables.hasMoreElements())
      {
         Table table = (Table)(tables.nextElement());
         states.put(table, service.getTableState(table));
      }
      sendTableUpdates(tableId, states, routes);

      //Assign Routes
      Enumeration hosts = routes.keys();
      while (hosts.hasMoreElements())
      {
         EntryList host = (EntryList)(hosts.nextElement());
         Vector routeIds = (Vector)routes.get(host);
         Enumeration routeEntries = routeIds.elements();
         while (routeEntries.hasMoreElements())
         {
            service.setPeerHost(((Byte)(routeEntries.nextElement())).byteValue(), host);
         }
      }
   }
}
