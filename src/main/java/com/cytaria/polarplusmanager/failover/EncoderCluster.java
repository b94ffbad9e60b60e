package com.cytaria.polarplusmanager.failover;

import com.cytaria.polarcommons.ipChannels.IpChannelManager;
import com.cytaria.polarplusmanager.dao.SdiSwitch;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.LinkedList;

public final class EncoderCluster extends ServerList {
    
    private Hashtable remappedAddresses;
    private SdiSwitch sdiSwitch;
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
     * Returns null for an entry without a remapped address. The configuration gives one only to
     * main encoders.
     */
    public final InetSocketAddress getRemappedAddress(final Source entry) {
        InetSocketAddress address = null;
        if (this.remappedAddresses.containsKey(entry)) {
            address = (InetSocketAddress)this.remappedAddresses.get(entry);
        }
        return address;
    }
    
    public final SdiSwitch getSdiSwitch() {
        return this.sdiSwitch;
    }
    
    public final void setSdiSwitch(final SdiSwitch sdiSwitch) {
        this.sdiSwitch = sdiSwitch;
    }
    
    public final IpChannelManager getIpChannels() {
        return this.ipChannels;
    }
    
    @Override
    public final void start() throws Exception {
        // The state is set before the worker starts, so the worker first sees state 1.
        setState((byte) 1);
        this.worker = new SourceMonitor(this);
        this.worker.start();
    }
    
    @Override
    public final void stop() {
        // Interrupting only asks the worker to stop. Clearing the field makes activateDevice and
        // replaceDevice throw until start runs again.
        if (this.worker != null) {
            this.worker.interrupt();
            this.worker = null;
        }
        setState((byte) 0);
    }
    
    /**
     * Requires a started cluster and an entry that is a peer of this cluster; otherwise it throws
     * before touching the worker.
     */
    public final void activateDevice(final Source entry) throws Exception {
        if (this.worker == null) {
            throw new Exception();
        }
        if (!(containsPeer(entry))) {
            throw new Exception();
        }
        this.worker.promote(entry);
        this.worker.checkRoute(entry);
    }
    
    /**
     * The old entry must be a current key and the new one a peer. The route check then runs for
     * the old entry.
     */
    public final void replaceDevice(final Source oldEntry, final Source newEntry) throws Exception {
        if (this.worker == null) {
            throw new Exception();
        }
        if (!(containsKey(oldEntry))) {
            throw new Exception();
        }
        if (!(containsPeer(newEntry))) {
            throw new Exception();
        }
        this.worker.replaceSource(oldEntry, newEntry);
        this.worker.checkRoute(oldEntry);
    }
    
    // Returns the first switch input, in slot order, that has no current entry.
    public final Source findUnmappedDevice() {
        // Returns null when every input has an entry or the switch has no inputs. A cluster
        // without an SDI switch throws NullPointerException here.
        Source dead = null;
        final LinkedList inputs = this.sdiSwitch.getObjectsInSlotOrder();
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
