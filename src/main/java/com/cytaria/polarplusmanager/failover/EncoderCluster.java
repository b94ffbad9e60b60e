/*
 * Encoder failover cluster built on ServerList, using the inherited peer, key and entry tables for
 * main encoders, reserve encoders and the pairing between them. ConfigParser fills it with
 * encoders, a remapped address per main encoder and an SDI switch. start then sets state 1 and
 * launches a SourceMonitor on this cluster. activateDevice and replaceDevice only check their
 * arguments against the peers and keys and pass the work to that monitor, so they need a prior
 * start and fail after stop. Many methods are aliases that reach the same peer or key store.
 */
package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarcommons.ipChannels.IpChannelManager;
import com.cytaria.polarplusmanager.dao.AbstractConnection;
import com.cytaria.polarplusmanager.dao.DeviceConnection;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public final class EncoderCluster extends ServerList {
    
    private Hashtable remappedAddresses;
    private AbstractConnection sdiSwitch;
    /**
     * Created with every cluster and handed out by getIpChannels; nothing else in this class uses
     * it.
     */
    private IpChannelManager ipChannels;
    private SourceMonitor worker;
    
    public EncoderCluster(final long id, final byte type) {
        super(id, type);
        this.ipChannels = new IpChannelManager();
    }
    
    public final Hashtable getRemappedAddresses() {
        return this.remappedAddresses;
    }
    
    public final void setRemappedAddresses(final Hashtable remappedAddresses) {
        this.remappedAddresses = remappedAddresses;
    }
    
    /**
     * Returns null for a source with no entry, such as a reserve encoder. setRemappedAddresses
     * must have run first.
     */
    public final InetSocketAddress getRemappedAddress(final Source entry) {
        InetSocketAddress address = null;
        if (this.remappedAddresses.containsKey(entry)) {
            address = (InetSocketAddress)this.remappedAddresses.get(entry);
        }
        return address;
    }
    
    public final AbstractConnection getSdiSwitch() {
        return this.sdiSwitch;
    }
    
    public final void setSdiSwitch(final AbstractConnection sdiSwitch) {
        this.sdiSwitch = sdiSwitch;
    }
    
    public final IpChannelManager getIpChannels() {
        return this.ipChannels;
    }
    
    @Override
    public final void start() throws Exception {
        // The state is set before the monitor exists, so observers learn the cluster is up before
        // monitoring begins.
        setState((byte) 1);
        this.worker = new SourceMonitor(this);
        this.worker.start();
    }
    
    @Override
    public final void stop() {
        // The null check lets stop run on a cluster that was never started or is already stopped.
        // interrupt only signals the thread, which may still be finishing when the state turns 0.
        if (this.worker != null) {
            this.worker.interrupt();
            this.worker = null;
        }
        setState((byte) 0);
    }
    
    public final void activateDevice(final Source entry) throws Exception {
        // Each check throws a plain Exception: one when there is no running monitor, the other
        // when the entry is not a main encoder.
        if (this.worker == null) {
            throw new Exception();
        }
        if (!(containsPeer(entry))) {
            throw new Exception();
        }
        this.worker.promote(entry);
        this.worker.checkRoute(entry);
    }
    
    public final void replaceDevice(final Source oldEntry, final Source newEntry) throws Exception {
        if (this.worker == null) {
            throw new Exception();
        }
        // oldEntry must be a reserve encoder and newEntry a main encoder; after the swap, the
        // route is checked for the reserve encoder.
        if (!(containsKey(oldEntry))) {
            throw new Exception();
        }
        if (!(containsPeer(newEntry))) {
            throw new Exception();
        }
        this.worker.replaceSource(oldEntry, newEntry);
        this.worker.checkRoute(oldEntry);
    }
    
    /*
     * Main encoders are the peers; reserve encoders are the keys, each mapped to the main encoder
     * it currently replaces (null while idle).
     */
    public final Enumeration getMainEncoders() {
        return getPeers();
    }
    
    public final Enumeration getReserveEncoders() {
        return getKeys();
    }
    
    public final void setMainEncoder(final EncoderEntry encoder) {
        addPeer(encoder);
    }
    
    public final void setReserveEncoder(final EncoderEntry encoder) {
        putKey(encoder);
    }
    
    /**
     * addInput and addOutput reach the same stores as setMainEncoder and setReserveEncoder, and
     * setOutputs replaces all keys at once.
     */
    public final void addInput(final Source source) {
        addPeer(source);
    }
    
    public final void addOutput(final Source source) {
        putKey(source);
    }
    
    public final void setInputs(final Vector sources) {
        setPeers(sources);
    }
    
    public final void setOutputs(final Vector sources) {
        replaceKeys(sources);
    }
    
    public final void setConnection(final DeviceConnection connection) {
        setSdiSwitch(connection);
    }
    
    public final Enumeration getEncoders() {
        return getPeers();
    }
    
    public final Enumeration getStandbyEncoders() {
        return getKeys();
    }
    
    public final Enumeration getPrimarySources() {
        return getPeers();
    }
    
    public final Enumeration getBackupSources() {
        return getKeys();
    }
    
    /**
     * A local source is a main encoder, the only kind with a remapped address.
     */
    public final boolean isLocal(final Source source) {
        return containsPeer(source);
    }
    
    /**
     * True for a reserve encoder of this cluster.
     */
    public final boolean removeSource(final Source source) {
        return containsKey(source);
    }
    
    /**
     * The reserve encoder currently standing in for the main encoder, or null.
     */
    public final Source getBackup(final Source source) {
        return findKey(source);
    }
    
    /**
     * The main encoder that the reserve encoder currently replaces, or null.
     */
    public final Source findReplacement(final Source source) {
        return getValue(source);
    }
    
    public final Source getReplacement(final EncoderEntry encoder) {
        return getValue(encoder);
    }
    
    /**
     * Routes the reserve encoder to the main encoder it replaces; null frees it.
     */
    public final void setRoute(final Source backup, final Source primary) {
        putPair(backup, primary);
    }
    
    // Returns the first switch input, in slot order, that has no current entry.
    public final Source findUnmappedDevice() {
        Source dead = null;
        final LinkedList inputs = this.sdiSwitch.getObjectsInSlotOrder();
        // With slots A, B and C, where A has an entry and B has none, the loop stops at B and
        // returns it. An empty slot list, or one whose slots all have entries, returns null.
        // sdiSwitch must be set before this call.
        for (int i = 0; i < inputs.size(); i++) {
            final Source input = (Source)inputs.get(i);
            final Source current = (Source)this.entries.get(input);
            if (current == null) {
                dead = input;
                break;
            }
        }
        return dead;
    }
}
