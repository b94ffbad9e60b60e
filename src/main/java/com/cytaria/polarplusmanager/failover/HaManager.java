package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarcommons.ipChannels.IpChannelManager;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.Asw3000Device;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.ChannelSelection;
import com.cytaria.polarplusmanager.dao.DeviceConnection;
import com.cytaria.polarplusmanager.dao.MappingTable;
import com.cytaria.polarplusmanager.ha.notification.DualSourceNotification;
import com.cytaria.polarplusmanager.ha.notification.PayloadNotification1280;
import com.cytaria.polarplusmanager.ha.notification.PayloadNotification1281;
import com.cytaria.polarplusmanager.ha.notification.PayloadNotification1282;
import com.cytaria.polarplusmanager.ha.notification.SourceNotification1;
import com.cytaria.polarplusmanager.ha.notification.SourceNotification2;
import com.cytaria.polarplusmanager.ha.notification.TargetNotification4;
import com.cytaria.polarplusmanager.ha.notification.TargetNotification5;
import com.cytaria.polarplusmanager.ha.notification.TargetNotification6;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

/** High Availability Manager
 *  Singleton. Manages groups, encoders and clusters
 *  (failover feeds and SDI switches).
 *
 *  Configuration is kept in an xml-file
 */
public final class HaManager extends Observable implements TraceLog {
    /** Local Switch-Id
     */
    private long    switchId           = 0L;

    /** Announcer thread.
     */
    private SapAnnouncer heartbeatThread;

    /**
     * Listener thread; like the announcer it is created in the constructor but only started by
     * start().
     */
    private SapListener  senderThread;

    /** Configured groups, keyed by their type.
     */
    private Hashtable groups      = new Hashtable();

    /**
     * Handlers keyed by Byte; nextClusterId only hands out keys 0 to 15, and loadConfiguration
     * keys loaded handlers by getType().
     */
    private Hashtable clusters    = new Hashtable();
    /**
     * EncoderEntry values keyed by Byte encoder id; nextEncoderId only hands out keys 0 to 126.
     */
    private Hashtable encoders    = new Hashtable();

    /**
     * Created lazily by getInstance on first use.
     */
    private static HaManager instance      = null;

    /** Constructor
     */
    protected HaManager() {
        // Threads are only constructed here; start() starts them and stop() joins them.
        heartbeatThread = new SapAnnouncer();
        senderThread    = new SapListener();
    }

    /** get next possible id for
     *  an encoder
     */
    private byte nextEncoderId() {
        // -1 is the "no free id" result that createEncoder checks for.
        byte  nextId     = -1;
        Byte  search;

        // Scans 0 to 126 and returns the lowest unused id, so freed ids are reused: with ids 0, 1
        // and 3 in use, the result is 2.
        for(byte i=0; i<127 && nextId == -1; i++) {
            search = new Byte(i);

            if(!encoders.containsKey(search)) {
                nextId = i;
            }
        }

        return nextId;
    }

    /** Get next possible id for
     *  a handler
     */
    private byte nextClusterId() {
        byte  nextId     = -1;
        Byte  search;

        // Only 16 handler ids exist, 0 to 15; when all are taken the result stays -1 and
        // createSdiSwitch refuses to create another switch.
        for(byte i=0; i<16 && nextId == -1; i++) {
            search = new Byte(i);

            if(!clusters.containsKey(search)) {
                nextId = i;
            }
        }

        return nextId;
    }

    /** Load the configuration from xml-file
     */
    private void loadConfiguration() {
        try {
            ConfigParser     parser  = new ConfigParser();
            Enumeration      elements;
            Byte             key;
            Feed             group;
            EncoderEntry     encoder;
            AbstractHandler  cluster;

            // Any exception in this method is only logged, so whatever was stored before the
            // failing element stays in the tables.
            parser.load("HA.xml");

            elements = parser.getGroups();

            while(elements.hasMoreElements()) {
                group = (Feed)elements.nextElement();
                // Groups always start deactivated after loading, whatever state was saved.
                group.setState((byte)0);

                key = new Byte(group.getType());

                // A later group with the same type replaces an earlier one under the same key.
                groups.put(key, group);

                notifyGroupAdded(group);
            }

            elements = parser.getEncoders();

            while(elements.hasMoreElements()) {
                encoder= (EncoderEntry)elements.nextElement();
                key    = new Byte(encoder.getEncoderId());

                encoders.put(key, encoder);

                notifyEncoderAdded(encoder);
            }

            elements = parser.getClusters();

            while(elements.hasMoreElements()) {
                cluster = (AbstractHandler)elements.nextElement();

                // Clusters saved for another switch id are skipped, so switchId must be set before
                // this runs.
                if(cluster.getId() == switchId) {
                    key = new Byte(cluster.getType());

                    clusters.put(key, cluster);

                    notifyClusterAdded(cluster);

                    // Only clusters saved in state 1 are restarted; a cluster that fails to start
                    // is stopped and stays in the table.
                    if(cluster.getState() == 1) {
                        // start cluster
                        try {
                            cluster.start();
                        }
                        catch(Exception e) {
                            LOGGER.debug("ERROR starting cluster = " + e.toString(), e);
                            cluster.stop();
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // Loading errors do not stop start(); the manager runs with whatever was loaded.
            LOGGER.debug("ERROR reading HA Configuration = " + e.toString(), e);
        }
    }

    /** Save current configuration to xml-file
     */
    private void saveConfiguration() throws Exception {
        ConfigWriter  writer;

        // The file is written from the current table contents, so callers must update a table
        // before saving and undo that update if saving fails.
        writer = new ConfigWriter(groups.elements(), encoders.elements(), clusters.elements());
        writer.saveConfig("HA.xml", "HA.dtd");
    }

    //*****************************->
    // NOTIFY HELPER
    //*****************************<
    /** Trigger group added notification
     * @param newGroup added Feed
     */
    private void notifyGroupAdded(Feed newGroup) {
        SourceNotification1 data;

        data = new SourceNotification1(newGroup);
        // Observable only delivers to observers after setChanged, so every notify helper calls it
        // first.
        setChanged();
        this.notifyObservers(data);
    }

    /** Trigger group removed notification
     * @param oldGroup removed Feed
     */
    private void notifyGroupRemoved(Feed oldGroup) {
        SourceNotification2 data;

        data = new SourceNotification2(oldGroup);
        setChanged();
        this.notifyObservers(data);
    }

    /** Trigger group modified notification
     * @param oldGroup old layout
     * @param newGroup new layout
     */
    private void notifyGroupModified(Feed oldGroup, Feed newGroup) {
        DualSourceNotification data;

        data = new DualSourceNotification(oldGroup, newGroup);
        setChanged();
        this.notifyObservers(data);
    }

    /** Trigger encoder added notification
     * @param newEncoder added EncoderEntry
     */
    private void notifyEncoderAdded(EncoderEntry newEncoder) {
        PayloadNotification1280 data;

        data = new PayloadNotification1280(newEncoder);
        setChanged();
        this.notifyObservers(data);
    }

    /** Trigger encoder modified notification
     * @param encoder modified Encoder
     */
    private void notifyEncoderModified(EncoderEntry encoder) {
        PayloadNotification1282 data;

        data = new PayloadNotification1282(encoder);
        setChanged();
        this.notifyObservers(data);
    }

    /** Trigger encoder removed notification
     * @param oldEncoder removed EncoderEntry
     */
    private void notifyEncoderRemoved(EncoderEntry oldEncoder) {
        PayloadNotification1281 data;

        data = new PayloadNotification1281(oldEncoder);
        setChanged();
        this.notifyObservers(data);
    }

    /** Trigger cluster added notification
     * @param newHandler added Handler
     */
    private void notifyClusterAdded(AbstractHandler newHandler) {
        TargetNotification4 data;

        data = new TargetNotification4(newHandler);
        setChanged();
        this.notifyObservers(data);
    }

    /** Trigger cluster removed notification
     * @param oldHandler removed Handler
     */
    private void notifyClusterRemoved(AbstractHandler oldHandler) {
        TargetNotification5 data;

        data = new TargetNotification5(oldHandler);
        setChanged();
        this.notifyObservers(data);
    }

    /** Trigger cluster modified notification
     * @param newHandler new layout
     */
    private void notifyClusterModified(AbstractHandler newHandler) {
        TargetNotification6 data;

        data = new TargetNotification6(newHandler);
        setChanged();
        this.notifyObservers(data);
    }

    //******************************************************************
    // QUERRY METHODS
    //******************************************************************

    /** static method for getting the HA Manager
     * singleton.
     */
    public static HaManager getInstance() {
        // No locking, so the first call is expected before any concurrent use.
        if(instance == null) {
            instance = new HaManager();
        }

        return(instance);
    }

   
    /** Get switch Id of this switch.
     */
    public final long getSwitchId() {
        return switchId;
    }

    /** The switch id is the id (and code) of this PC's HA module.
     */
    public final long getId() {
        return switchId;
    }

    public final long getCode() {
        return switchId;
    }

    /** Get all configured groups.
     * @return Enumeration of Feed
     */
    public final Enumeration getGroups() {
        return groups.elements();
    }

    /** Try to get a group with the key specified.
     *
     *  @param key of the requested Feed
     *  @return The requested group or null, when this group doesn't exists
     */
    private Feed getGroup(byte key) {
        Byte    index = new Byte(key);

        return (Feed)groups.get(index);
    }

    /** Try to get the group that contains a session for the source specified.
     *
     *  @param key source of the requested Feed
     *  @return The requested group or null, when this group doesn't exists
     */
    public final Feed findGroup(Source key) {
        Enumeration  elements;
        Feed         result     = null;
        Feed         group;

        elements = groups.elements();

        // Hashtable enumeration order is unspecified, so when several groups hold a session for
        // the same source, which one is returned is not fixed.
        while(elements.hasMoreElements()) {
            group    = (Feed)elements.nextElement();

            if(group.hasSession(key)) {
                result = group;
                break;
            }
        }

        return(result);
    }

    /** Try to get an encoder with the key specified.
     *
     *  @param key of the requested EncoderEntry
     *  @return The requested group or null, when this encoder doesn't exists
     */
    private EncoderEntry getEncoder(byte key) {
        Byte   index = new Byte(key);

        return (EncoderEntry)encoders.get(index);
    }

    /** Try to get an encoder for a IP-address.
     */
    private EncoderEntry findEncoderByAddress(InetAddress key) {
        Enumeration         elements;
        EncoderEntry        encoder;
        EncoderEntry        result     = null;

        elements = encoders.elements();

        // The first encoder with an equal address wins; createEncoder and modifyEncoder keep
        // addresses unique so there is at most one.
        while(elements.hasMoreElements() && result == null) {
            encoder = (EncoderEntry)elements.nextElement();

            if(encoder.getAddress().equals(key)) {
                result = encoder;
            }
        }

        return result;
    }

    /** Get a handler with the key specified.
     *
     *  @param key of the requested AbstractHandler
     *  @return The requested group or null, when this cluster doesn't exists
     */
    private AbstractHandler getCluster(byte key) {
        Byte   index = new Byte(key);

        return (AbstractHandler)clusters.get(index);
    }

    /** Get a failover Feed that includes a HA-Feed.
     *
     *
     *  @param key the Feed that is searched for
     *  @return The failover feed or null, when it doesn't exists
     */
    public final FailoverFeed findClusterForGroup(Feed key) {
        Enumeration          elements;
        FailoverFeed         result     = null;
        FailoverFeed         failover;
        AbstractHandler      handler;

        elements = clusters.elements();

        // Only FailoverFeed handlers are checked; SDI switches are skipped.
        while(elements.hasMoreElements()) {
            handler  = (AbstractHandler)elements.nextElement();

            if(handler instanceof FailoverFeed) {
                failover = (FailoverFeed)handler;

                if(failover.hasFeed(key)) {
                    result = failover;
                    break;
                }
            }
        }

        return(result);
    }

    /** Get a failover Feed with the sink specified by id.
     *
     *  @param id of the sink device
     *  @return The failover feed or null, when doesn't exists
     */
    public final FailoverFeed findClusterByKey(MappingTable id) {
        Enumeration          elements;
        FailoverFeed         result     = null;
        FailoverFeed         failover;
        AbstractHandler      handler;

        elements = clusters.elements();

        while(elements.hasMoreElements()) {
            handler  = (AbstractHandler)elements.nextElement();

            if(handler instanceof FailoverFeed) {
                failover = (FailoverFeed)handler;

                if(failover.getSink().equals(id)) {
                    result = failover;
                    break;
                }
            }
        }

        return(result);
    }

    /** Get a EncoderCluster with the ip channels specified by id.
     *
     *  @param id of the channel device
     *  @return The ip channels or null, when doesn't exists
     */
    public final EncoderCluster findClusterByChannel(IpChannelManager id) {
        Enumeration          elements;
        EncoderCluster       result     = null;
        EncoderCluster       failover;
        AbstractHandler      handler;

        elements = clusters.elements();

        // Only EncoderCluster handlers are checked; the loop ends at the first match.
        while(elements.hasMoreElements() && result == null) {
            handler  = (AbstractHandler)elements.nextElement();

            if(handler instanceof EncoderCluster) {
                failover = (EncoderCluster)handler;

                if(failover.getIpChannels().equals(id)) {
                    result = failover;
                }
            }
        }

        return(result);
    }

    //******************************************************************
    // OTHER METHODS
    //******************************************************************

    /** Start the Ha Manager. Start the announcer and listener threads
     *  and load the configuration.
     *
     * @throws Exception when starting failed.
     */
    public final void start(int switchId, byte[] ip) throws Exception {
        // Set before loadConfiguration, which keeps only clusters whose id equals this value.
        this.switchId = switchId;

        // Both threads are running before the configuration is loaded and observers are notified.
        this.heartbeatThread.startAnnouncing();
        this.heartbeatThread.start();
        this.senderThread.start();

        // Load errors are logged, not thrown, so start() succeeds even without a readable
        // configuration.
        loadConfiguration();
    }

    /** Terminate Failover mechanism. Stops the announcer and listener threads.
     */
    public final void stop() {
        if(heartbeatThread.isAlive()) {
            try {
                heartbeatThread.interrupt();
                // Waits at most 2000 ms for the thread to end; then the reference is dropped
                // whether or not it ended.
                heartbeatThread.join(2000L);

                // If the join is interrupted, this line is skipped and the reference is kept.
                heartbeatThread = null;
            }

            catch(InterruptedException e) {}
        }

        if(senderThread.isAlive()) {
            try {
                senderThread.interrupt();
                senderThread.join(2000L);

                senderThread   = null;
            }

            catch(InterruptedException e) {}
        }
    }

    //******************************************************************
    // HANDLING FUNCTIONS
    //******************************************************************

    /** Create a group from a Routing Table table.
     *
     * @param newGroup the IO-Routing that should be applied as a Feed
     *
     * @throws Exception when creating or saving failed.
     */
    public final void createGroup(RoutingTable newGroup) throws Exception {
        // The routing table's kind is the group's key, so creating a kind that already exists
        // replaces that group.
        Byte                   key           = new Byte(newGroup.getKind());
        Feed                   group;
        Enumeration            entries;
        AbstractDevice         device;
        ChannelSelection       entry;
        Source                 source;
        IoMapping              mapping;

        try {
            group   = new Feed(newGroup.getKind());

            // This group is actually deactivated
            group.setState((byte)0);

            entries = newGroup.getDevices();

            while(entries.hasMoreElements()) {
                // This creates a session for each entry
                device = (AbstractDevice)entries.nextElement();
                entry  = newGroup.getEntry(device);
                source = new Source(device.getDeviceType(), device.getAddress());
                mapping= new IoMapping(entry.getDefaultId());

                mapping.setInputs(new Vector(entry.getIncludedIds()));
                mapping.setOutputs(new Vector(entry.getExcludedIds()));

                group.putSession(source, mapping);
            }

            // Stored before saving, because the configuration is written from the tables.
            groups.put(key, group);

            // Observers are only notified once the file has been written.
            saveConfiguration();

            notifyGroupAdded(group);
        }
        catch(Exception e) {
            // Undo of the put above, so a failed save leaves no group under this key.
            groups.remove(key);

            LOGGER.error("Error creating group " + Byte.toString(newGroup.getKind()) + ": " + e.toString());

            throw e;
        }
    }

    /** Try to remove the Feed described by the key specified.
     *
     *  @param key of the Feed that should be removed
     */
    public final void removeGroup(byte key) throws Exception {
        Byte        index;
        Feed        group;

        index = new Byte(key);
        // An unknown key makes this a silent no-op: no save and no notification.
        group = getGroup(key);

        try {
            if(group == null) {
                return;
            }

            // Removed before saving so the file no longer contains it; on failure it is put back
            // below.
            groups.remove(index);

            saveConfiguration();

            notifyGroupRemoved(group);
        }
        catch(Exception e) {
            // Restores the removed group so the table matches the file, which was not written.
            groups.put(index, group);

            LOGGER.error("Error removing group " + Byte.toString(group.getType()) + ": " + e.toString());

            throw e;
        }
    }

    /** Modify a HA feed by replacing it with a another Feed
     *
     *  @param newGroup routing table describing the new layout of the Feed
     */
    public final void modifyGroup(RoutingTable newGroup) throws Exception {
        Byte                   key           = new Byte(newGroup.getKind());
        Feed                   group;
        Feed                   replace;
        Enumeration            entries;
        AbstractDevice         device;
        ChannelSelection       entry;
        Source                 source;
        IoMapping              mapping;
        FailoverFeed           cluster;

        // If no group of this kind exists the method does nothing; it never creates one.
        group   = getGroup(newGroup.getKind());

        try {
            if(group != null) {
                replace = new Feed(newGroup.getKind());

                // This group is actually deactivated
                replace.setState((byte)0);

                entries = newGroup.getDevices();

                while(entries.hasMoreElements()) {
                    // This creates a session for each entry
                    device = (AbstractDevice)entries.nextElement();
                    entry  = newGroup.getEntry(device);
                    source = new Source(device.getDeviceType(), device.getAddress());
                    mapping= new IoMapping(entry.getDefaultId());

                    mapping.setInputs(new Vector(entry.getIncludedIds()));
                    mapping.setOutputs(new Vector(entry.getExcludedIds()));

                    replace.putSession(source, mapping);
                }

                // The replacement keeps the old key, so lookups by kind return the new Feed from
                // here on.
                groups.put(key, replace);

                // The routing table's mode is set to 2 before saving.
                newGroup.setMode(2);
                saveConfiguration();

                // Observers get both the old and the new layout.
                notifyGroupModified(group, replace);

                // replace feed if cluster found
                cluster = findClusterForGroup(group);

                if(cluster != null) {
                    // Compared by identity with the old Feed; a cluster holding it as anything
                    // other than primary gets the replacement as backup.
                    if(cluster.getPrimary() == group) {
                        cluster.setPrimary(replace);
                    }
                    else {
                        // Clusters are only updated after a successful save, so a failed save
                        // leaves them pointing at the old Feed.
                        cluster.setBackup(replace);
                    }
                }
            }
        }
        catch(Exception e) {
            // Puts the old group back under the key; on a save failure the file still holds the
            // previous layout.
            groups.put(key, group);

            LOGGER.error("Error modifing group " + Byte.toString(newGroup.getKind()) + ": " + e.toString());

            throw e;
        }
    }

    /** Create a encoder for synchronizing the encoder state.
     * @param newName name of the encoder
     * @param newHost IP address of the encoder representing the encoder (unique)
     * @param newInput input name of the encoder
     * @param endpoint IP address and port for encoder synchronization
     *
     * @return id of the created encoder
     * 
     * @throws Exception when no encoder id is free, the IP address is already in use or saving failed
     */
    public final byte createEncoder(String newName, InetAddress newHost, String newInput, InetSocketAddress endpoint) throws Exception {
        byte            newId;
        EncoderEntry    encoder;
        EncoderEntry    existing;
        Group           target;
        Vector          entries;

        // check id
        newId = nextEncoderId();

        // Both checks run before anything is stored, so a rejected call changes no table.
        if(newId == -1) {
            throw new Exception("Maximum number of encoders exceeded");
        }

        // check ip address
        existing = findEncoderByAddress(newHost);
        // The host address is the encoder's unique identity among encoders.
        if(existing != null) {
            throw new Exception("Another Encoder exists with the same IP");
        }

        // The key is the new id, which nextEncoderId found unused.
        Byte key = new Byte(newId);
                
        try {
            encoder = new EncoderEntry(newId);

            encoder.setName(newName);
            encoder.setAddress(newHost);
            encoder.setInputName(newInput);

            // set group
            entries = new Vector(1);
            entries.add(endpoint);

            // One group holding the single synchronization endpoint.
            target = new Group(entries, (byte)0);

            encoder.addStream(target);

            // Stored before saving because the file is written from the tables.
            encoders.put(key, encoder);

            saveConfiguration();

            notifyEncoderAdded(encoder);
        }
        catch(Exception e) {
            // A failed save removes the new encoder again, and its id is free for the next call.
            encoders.remove(key);

            LOGGER.error("Error creating encoder " + newName);

            throw e;
        }

        return newId;
    }

    /** Modify a existing IO-Encoder described by the key specified.
     *
     *  @param key of the EncoderEntry that should be modified
     *  @param newName name of the encoder
     *  @param newHost IP address of the encoder representing the encoder (unique)
     *  @param newInput input name of the encoder
     *  @param endpoint IP address and port for encoder synchronization
     */
    public final void modifyEncoder(byte key, String newName, InetAddress newHost, String newInput, InetSocketAddress endpoint) throws Exception {
        EncoderEntry    encoder;
        EncoderEntry    existing;
        Group           target;
        Vector          entries;
        Vector          groups;

        // Unknown keys are rejected before anything is changed.
        encoder = getEncoder(key);

        if(encoder == null) {
            throw new Exception("Unknown Encoder");
        }

        // check ip address
        if(!encoder.getAddress().equals(newHost)) {
            // Reached only when the address changes, so keeping the current address never clashes
            // with the encoder itself.
            existing = findEncoderByAddress(newHost);
            if(existing != null) {
                throw new Exception("Another Encoder exists with the same IP");
            }
        }

        // The encoder is changed in place; an exception here restores the previous name, address
        // and input, is logged and rethrown, and observers are not updated.
        String          oldName    = encoder.getName();
        InetAddress     oldAddress = encoder.getAddress();
        String          oldInput   = encoder.getInputName();

        try {
            encoder.setName(newName);
            encoder.setAddress(newHost);
            encoder.setInputName(newInput);

            // set group
            entries = new Vector(1);
            entries.add(endpoint);

            target = new Group(entries, (byte)0);

            // replace groups
            groups = new Vector(1);
            groups.add(target);

            // The encoder ends up with exactly one group, holding the given endpoint.
            encoder.replaceStreams(groups);

            saveConfiguration();

            notifyEncoderModified(encoder);
        }
        catch(Exception e) {
            encoder.setName(oldName);
            encoder.setAddress(oldAddress);
            encoder.setInputName(oldInput);

            LOGGER.error("Error modifying encoder " + newName);

            throw e;
        }
    }

    /** Try to remove the IO-Encoder described by the key specified.
     *
     *  @param key of the EncoderEntry that should be removed
     */
    public final void removeEncoder(byte key) throws Exception {
        Byte                   index;
        EncoderEntry           entry;

        index = new Byte(key);
        // An unknown key makes this a silent no-op.
        entry = (EncoderEntry)encoders.get(index);

        try {
            if(entry == null) {
                return;
            }

            encoders.remove(index);

            saveConfiguration();

            notifyEncoderRemoved(entry);
        }
        catch(Exception e) {
            // Puts the entry back so the table still matches the file, which was not written.
            encoders.put(index, entry);

            LOGGER.error("Error removing encoder " + entry.getName());

            throw e;
        }
    }

    /** Create a new HA-switch.
     *
     *  Specifies both feeds and sink device.
     *
     *  @param id identifier of the HA-switch
     *  @param newName name of the HA-switch
     *  @param newPrimary identifier of the primary Feed
     *  @param newBackup identifier of the first backup Feed
     *  @param antenna identifier of the sink device
     */
    public final void createHaCluster(byte id, String newName, byte newPrimary, byte newBackup, String antenna) throws Exception {
        Byte                   key           = new Byte(id);
        FailoverFeed           cluster;
        Feed                   primary;
        Feed                   secondary;
        Asw3000Device          sink;

        // check for existence of both groups
        primary   = getGroup(newPrimary);
        secondary = getGroup(newBackup);

        // Both feeds must already exist and an antenna name is required; nothing is stored
        // otherwise.
        if(primary == null || secondary == null || antenna == null) {
            throw new Exception();
        }

        try {
            // The cluster belongs to this switch id, so loadConfiguration keeps it after a
            // restart.
            cluster = new FailoverFeed(switchId, id);
            cluster.setName(newName);

            // primary and secondary feeds
            cluster.setPrimary(primary);
            cluster.setBackup(secondary);

            // antenna
            sink = new Asw3000Device(antenna);
            // The primary feed goes to sink port 1 and the backup to port 2.
            sink.put(primary, 1);
            sink.put(secondary, 2);

            cluster.setSink(sink);

            // An existing cluster with the same id is replaced; on a save failure the key is
            // removed entirely.
            clusters.put(key, cluster);

            saveConfiguration();

            notifyClusterAdded(cluster);
        }
        catch(Exception e) {
            clusters.remove(key);

            LOGGER.error("Error creating cluster " + newName + ": " + e.toString());

            throw e;
        }
    }

    /** Create a new SDI-switch.
     *
     *  @param name name of the SDI-switch
     *  @param inputs identifiers of the encoders that are used as inputs
     *  @param outputs identifiers of the encoders that are used as outputs
     *  @param addresses socket address per input encoder id
     *  @param type matrix type (only 0 is supported)
     *  @param sink device of the connection
     *  @param primaryInputs initial level per input encoder id
     *  @param primaryOutputs initial level per output encoder id
     *
     * @return The key of the SDI-switch
     */
    public final byte createSdiSwitch(
            String            name,
            Vector            inputs,
            Vector            outputs,
            Hashtable         addresses,
            int               type,
            String            sink,
            Hashtable         primaryInputs,
            Hashtable         primaryOutputs
            ) throws Exception {
        EncoderCluster         handler;
        Enumeration            entries;
        EncoderEntry           entry;
        Source                 source;
        DeviceConnection       connection;
        InetSocketAddress      address;
        int                    level;
        Byte                   index;
        Enumeration            matrixEntries;
        Hashtable              inputLevels;
        Hashtable              outputLevels;
        // The id is taken before validation but only occupied once the handler is stored below.
        byte                   id            = nextClusterId();

        // check id
        if(id == -1) {
            throw new Exception("Maximum number of clusters exceeded");
        }

        // init the device
        handler      = new EncoderCluster(switchId, id);

        // init name
        handler.setName(name);

        // init inputs
        if(inputs.size() == 0) {
            // Empty input or output lists are rejected before anything is stored.
            throw new Exception();
        }

        // init outputs
        if(outputs.size() == 0) {
            throw new Exception();
        }

        // prepare real session addresses
        Hashtable ipChannels = new Hashtable();

        entries       = inputs.elements();

        while(entries.hasMoreElements()) {
            index = (Byte)entries.nextElement();
            // Encoder values are cast to Source here and to EncoderEntry below, so every stored
            // entry has to be both.
            source= (Source)encoders.get(index);

            if(source == null) {
                throw new Exception();
            }

            handler.addInput(source);

            // Every input id needs a socket address; output ids take none from this table.
            address = (InetSocketAddress)addresses.get(index);

            if(address == null) {
                throw new Exception();
            }

            // Keyed by the encoder itself, not by its id.
            ipChannels.put(source, address);
        }

        entries       = outputs.elements();

        while(entries.hasMoreElements()) {
            index = (Byte)entries.nextElement();
            source= (Source)encoders.get(index);

            if(source == null) {
                throw new Exception();
            }

            handler.addOutput(source);
        }

        // update socket addresses
        handler.setRemappedAddresses(ipChannels);

        // Only type 0 builds a DeviceConnection; any other type is rejected before the handler is
        // stored.
        switch(type) {
            case 0:

                connection   = new DeviceConnection(sink);

                inputLevels  = new Hashtable();

                matrixEntries = primaryInputs.keys();

                while(matrixEntries.hasMoreElements()) {
                    index = (Byte)matrixEntries.nextElement();
                    level = ((Integer)primaryInputs.get(index)).intValue();
                    // Level ids must also name existing encoders; the levels map is keyed by
                    // EncoderEntry.
                    entry = (EncoderEntry)encoders.get(index);

                    if(entry == null) {
                        throw new Exception();
                    }

                    inputLevels.put(entry, new Integer(level));
                }

                outputLevels = new Hashtable();

                matrixEntries = primaryOutputs.keys();

                while(matrixEntries.hasMoreElements()) {
                    index = (Byte)matrixEntries.nextElement();
                    level = ((Integer)primaryOutputs.get(index)).intValue();
                    entry = (EncoderEntry)encoders.get(index);

                    if(entry == null) {
                        throw new Exception();
                    }

                    outputLevels.put(entry, new Integer(level));
                }

                connection.setIndexTable(inputLevels);
                connection.setSlotTable(outputLevels);

                handler.setConnection(connection);

                break;

            default:

                throw new Exception("Unknown type for SDI-Switch");
        }

        // Reached only after all validation passed, so failed input never occupies a cluster id.
        Byte key = new Byte(id);

        try {
            // Stored before saving because the configuration is written from the tables.
            clusters.put(key, handler);

            saveConfiguration();

            notifyClusterAdded(handler);
        }
        catch(Exception e) {
            clusters.remove(key);

            LOGGER.error("Error creating cluster " + name + ": " + e.toString());

            throw e;
        }

        return id;
    }

    /** Try to remove the AbstractHandler described by the key specified.
     *
     *  @param key of the Handler that should be removed
     */
    public final void removeCluster(byte key) throws Exception {
        Byte                 index;
        AbstractHandler      cluster;

        index   = new Byte(key);
        cluster = (AbstractHandler)clusters.get(index);

        try {
            if(cluster == null) {
                return;
            }

            // The cluster is stopped before removal; if the save fails it is put back but stays
            // stopped.
            cluster.stop();

            clusters.remove(index);

            saveConfiguration();

            notifyClusterRemoved(cluster);
        }
        catch(Exception e) {
            // Puts the cluster back so the table still matches the file.
            clusters.put(index, cluster);

            LOGGER.error("Error removing cluster " + cluster.getName() + ": " + e.toString());

            throw e;
        }
    }

    /** Modify a HA-switch.
     *
     *  Specifies both feeds and sink device.
     *
     *  @param id identifier of the HA-switch
     *  @param newName name of the HA-switch
     *  @param newPrimary identifier of the primary Feed
     *  @param newBackup identifier of the first backup Feed
     *  @param antenna identifier of the sink device
     */
    public final void modifyHaCluster(byte id, String newName, byte newPrimary, byte newBackup, String antenna) throws Exception {
        Byte                   key           = new Byte(id);
        FailoverFeed           cluster;
        Feed                   primary;
        Feed                   secondary;
        Asw3000Device          sink;
        AbstractHandler        handler;

        // Only a FailoverFeed whose state is neither 1 nor 2 can be modified; it has to be stopped
        // first.
        handler = (AbstractHandler)clusters.get(key);

        if(handler == null) {
            throw new Exception("Unknown cluster");
        }
        else if(!(handler instanceof FailoverFeed)) {
            throw new Exception();
        }
        else if(handler.getState() == 1 ||
                handler.getState() == 2) {

            // can't modify anymore
            throw new Exception();
        }

        // check for existence of both groups
        primary   = getGroup(newPrimary);
        secondary = getGroup(newBackup);

        if(primary == null || secondary == null || antenna == null) {
            throw new Exception();
        }

        try {
            cluster = (FailoverFeed)handler;
            cluster.setName(newName);

            // primary and secondary feeds
            cluster.setPrimary(getGroup(newPrimary));
            cluster.setBackup(getGroup(newBackup));

            // antenna
            sink = new Asw3000Device(antenna);
            sink.put(primary, 1);
            sink.put(secondary, 2);

            cluster.setSink(sink);

            saveConfiguration();

            notifyClusterModified(cluster);
        }
        catch(Exception e) {
            LOGGER.error("Error modifing cluster " + handler.getName() + ": " + e.toString());

            throw e;
        }
    }

    /** Modify a SDI-switch.
     *
     *  @param id identifier of the SDI-switch
     *  @param name name of the SDI-switch
     *  @param inputs identifiers of the encoders for inputs
     *  @param outputs identifiers of the encoders for outputs
     *  @param addresses socket address per input encoder id
     *  @param type matrix type (only 0 is supported)
     *  @param sink device of the connection
     *  @param primaryInputs initial level per input encoder id
     *  @param primaryOutputs initial level per output encoder id
     *
     */
    public final void modifySdiSwitch(
        byte              id,
        String            name,
        Vector            inputs,
        Vector            outputs,
        Hashtable         addresses,
        int               type,
        String            sink,
        Hashtable         primaryInputs,
        Hashtable         primaryOutputs
        ) throws Exception {
        AbstractHandler        handler;
        Byte                   key           = new Byte(id);
        EncoderCluster         sdiswitch;
        Enumeration            entries;
        Byte                   index;
        EncoderEntry           entry;
        Vector                 inputSources;
        Vector                 outputSources;
        Source                 source;
        DeviceConnection       connection;
        InetSocketAddress      address;
        int                    level;
        Enumeration            matrixEntries;
        Hashtable              inputLevels;
        Hashtable              outputLevels;

        // look up the cluster to modify
        handler = (AbstractHandler)clusters.get(key);

        if(handler == null) {
            throw new Exception("Unknown cluster");
        }

        // The id has to name an SDI switch, and state 1 or 2 is refused below.
        if(!(handler instanceof EncoderCluster)) {
            throw new Exception();
        }
 
        // a running or waiting handler can't be modified
        if(handler.getState() == 1 ||
           handler.getState() == 2) {

            // can't modify anymore
            throw new Exception();
        }

        // init inputs
        if(inputs.size() == 0) {
            // Empty lists are rejected before the switch is touched.
            throw new Exception();
        }

        // init outputs
        if(outputs.size() == 0) {
            throw new Exception();
        }

        // Setters are applied in place, in order; an exception is logged and rethrown without
        // saving or notifying.
        try {
            sdiswitch      = (EncoderCluster)handler;

            inputSources   = new Vector(0);

            // prepare real session addresses
            Hashtable ipChannels = new Hashtable();

            entries        = inputs.elements();

            while(entries.hasMoreElements()) {
                index      = (Byte)entries.nextElement();
                // Same lookup rules as createSdiSwitch: each id has to name an existing encoder,
                // and each input needs an address.
                source     = (Source)encoders.get(index);

                if(source == null) {
                    throw new Exception();
                }

                inputSources.add(source);

                address = (InetSocketAddress)addresses.get(index);

                if(address == null) {
                    throw new Exception();
                }

                ipChannels.put(source, address);
            }

            outputSources = new Vector(0);

            entries       = outputs.elements();

            while(entries.hasMoreElements()) {
                index  = (Byte)entries.nextElement();
                source = (Source)encoders.get(index);

                if(source == null) {
                    throw new Exception();
                }

                outputSources.add(source);
            }

            switch(type) {
                case 0:
                    connection   = new DeviceConnection(sink);

                    inputLevels  = new Hashtable();

                    matrixEntries = primaryInputs.keys();

                    while(matrixEntries.hasMoreElements()) {
                        index = (Byte)matrixEntries.nextElement();
                        level = ((Integer)primaryInputs.get(index)).intValue();
                        entry = (EncoderEntry)encoders.get(index);

                        if(entry == null) {
                            throw new Exception();
                        }

                        inputLevels.put(entry, new Integer(level));
                    }

                    outputLevels = new Hashtable();

                    matrixEntries = primaryOutputs.keys();

                    while(matrixEntries.hasMoreElements()) {
                        index = (Byte)matrixEntries.nextElement();
                        level = ((Integer)primaryOutputs.get(index)).intValue();
                        entry = (EncoderEntry)encoders.get(index);

                        if(entry == null) {
                            throw new Exception();
                        }

                        outputLevels.put(entry, new Integer(level));
                    }

                    connection.setIndexTable(inputLevels);
                    connection.setSlotTable(outputLevels);

                    sdiswitch.setName(name);
                    sdiswitch.setInputs(inputSources);
                    sdiswitch.setOutputs(outputSources);

                    // update socket addresses
                    sdiswitch.setRemappedAddresses(ipChannels);

                    sdiswitch.setConnection(connection);

                    break;

                default:

                    throw new Exception("Unknown type for SDI-Switch");
            }

            // Saved and announced only after every setter above has succeeded.
            saveConfiguration();

            notifyClusterModified(sdiswitch);
        }
        catch(Exception e) {
            LOGGER.error("Error modifing cluster " + handler.getName() + ": " + e.toString());

            throw e;
        }
    }

    /** Start the Failover mechanism of a cluster
     *
     *  @param key of the Failover cluster
     */
    public final void startCluster(byte key) throws Exception {
        AbstractHandler        cluster;

        cluster = getCluster(key);

        if(cluster == null) {
            throw new Exception();
        }

        // Only a cluster in state 0 is started; in any other state the call does nothing and
        // nothing is saved.
        if(cluster.getState() == 0) {
            cluster.start();

            saveConfiguration();
        }
    }

    /** Stop the Failover mechanism of a cluster
     *
     *  @param key of the Failover cluster
     */
    public final void stopCluster(byte key) throws Exception {
        AbstractHandler        cluster;

        cluster = getCluster(key);

        if(cluster == null) {
            throw new Exception();
        }

        // Always stops and saves, whatever the current state.
        cluster.stop();

        saveConfiguration();
    }

    /** Change the delay timer to a new amount of seconds.
     *
     *  @param key of the Failover cluster
     *  @param timer amount of seconds
     */
    public final void setClusterParameter(byte key, short timer) throws Exception {
        AbstractHandler        cluster;
        Typed                  mode;
        Interval               semi;
 
        cluster = getCluster(key);

        if(cluster == null) {
            throw new Exception();
        }

        // Kind 1 is an Interval; any other mode is replaced by a new Interval with this timer.
        mode = cluster.getMode();

        if(mode.getKind() == 1) {
            semi = (Interval)mode;

            // An unchanged timer returns without saving.
            if(semi.getSeconds() == timer) {
                return;
            }
            
            semi.setSeconds(timer);

            saveConfiguration();
            return;
        }

        // run in this line means, that mode must be changed
        cluster.setMode(new Interval(timer));

        saveConfiguration();
    }

    /** Change to default operating mode
     *
     *  @param key of the Failover cluster
     */
    public final void setClusterDefaultMode(byte key) throws Exception {
        AbstractHandler        cluster;
        Typed                  mode;

        cluster = getCluster(key);

        if(cluster == null) {
            throw new Exception();
        }

        mode = cluster.getMode();

        // Already in kind 0 means nothing to change and no save.
        if(mode.getKind() == 0) {
            return;
        }

        cluster.setMode(new SemiautomaticMode());

        saveConfiguration();
    }

    /** Set Failover mode
     *
     *  @param key of the Failover cluster
     */
    public final void setClusterFailoverMode(byte key) throws Exception {
        AbstractHandler        cluster;
        Typed                  mode;

        cluster = getCluster(key);

        if(cluster == null) {
            throw new Exception();
        }

        mode = cluster.getMode();

        // Already in kind 2 means nothing to change and no save.
        if(mode.getKind() == 2) {
            return;
        }

        cluster.setMode(new DefaultStream());

        saveConfiguration();
    }

    /** Set Standby mode
     *
     *  @param key of the Failover cluster
     */
    public final void setClusterStandbyMode(byte key) throws Exception {
        AbstractHandler        cluster;
        Typed                  mode;

        cluster = getCluster(key);

        if(cluster == null) {
            throw new Exception();
        }

        mode = cluster.getMode();

        // Already in kind 3 means nothing to change and no save.
        if(mode.getKind() == 3) {
            return;
        }

        cluster.setMode(new DelegationMode());

        saveConfiguration();
    }

    /** Change the primary feed.
     *
     *  @param id of the Failover cluster
     *  @param slave feed that should become the new master
     */
    public final void setHaClusterMaster(byte id, byte slave) throws Exception {
        AbstractHandler        cluster;

        cluster = getCluster(id);

        if(cluster == null) {
            throw new Exception();
        }

        // Only a FailoverFeed can switch feeds; the change is not saved here.
        if(cluster instanceof FailoverFeed) {
            ((FailoverFeed)cluster).switchTo(slave);
        }
        else {
            throw new Exception();
        }
    }

    /** Activate an encoder on a SDI switch
     *
     *  @param id of the SDI switch cluster
     *  @param inputId id of the encoder that should be activated
     */
    public final void addSdiSwitchPort(byte id, byte inputId) throws Exception {
        AbstractHandler        cluster;
        Source                 input;

        cluster = getCluster(id);

        if(cluster == null) {
            throw new Exception();
        }

        // The byte id autoboxes to Byte, so it matches the Byte keys of the encoders table.
        input = (Source)encoders.get(inputId);

        if(input == null) {
            throw new Exception();
        }

        if(cluster instanceof EncoderCluster) {
            ((EncoderCluster)cluster).activateDevice(input);
        }
        else {
            throw new Exception();
        }
    }

    /** Connect input and output port on a SDI switch
     *
     *  @param id of the SDI switch cluster
     *  @param inputId id of the input encoder
     *  @param outputId id of the output encoder
     */
    public final void connectSdiSwitchPorts(byte id, byte inputId, byte outputId) throws Exception {
        AbstractHandler        cluster;
        Source                 input;
        Source                 output;

        cluster = getCluster(id);

        if(cluster == null) {
            throw new Exception();
        }

        // Both ids autobox to Byte and have to name existing encoders before the cluster type is
        // checked.
        input = (Source)encoders.get(inputId);

        if(input == null) {
            throw new Exception();
        }

        output = (Source)encoders.get(outputId);

        if(output == null) {
            throw new Exception();
        }

        if(cluster instanceof EncoderCluster) {
            ((EncoderCluster)cluster).replaceDevice(input, output);
        }
        else {
            throw new Exception();
        }
    }
}
