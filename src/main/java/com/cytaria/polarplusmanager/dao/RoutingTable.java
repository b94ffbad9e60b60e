package com.cytaria.polarplusmanager.dao;

import com.cytaria.polarplusmanager.notification.CountNotification;
import com.cytaria.polarplusmanager.notification.EnumerationNotification;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;

/**
 * A table of the devices of a network and their channel selections.
 */
public final class RoutingTable extends Observable
{
	/**
	 * An empty routing table
	 */
    public RoutingTable()
    {
        // The mode is not set here, so it starts at 0.
        this.kind = 0;
        this.version = 0;
    	this.entries = new Hashtable(0);
    }
    
    /**
     * Creates a new routing table.
     * @param kind The kind of routing table to create
     */
    public RoutingTable(byte kind)
    {
        this.kind = kind;
        this.version = 0;
    	this.entries = new Hashtable(0);
    }

    
    private byte kind;
    private long version;
    private int mode;

    private Hashtable entries;
    
    /**
     * Suggests a free default Id for a new network mapping
     * @return A not yet defined unique default Id
     */
    private short findFreeSlot()
    {
        // Returns the lowest default id not in use. With ids {0, 1, 3} and count 3, it returns 2.
        // With count 0 it returns 0. Count entries can hold at most count distinct ids, so a free
        // id always lies in 0..count.
        int slot;
        int count = this.getEntryCount();
        
        boolean conflict = true;
        boolean valid = false;
        
        for (slot=0; (conflict == true) && (slot < count);)
        {
            valid = true;
    	    for (Enumeration en = this.entries.elements(); valid && en.hasMoreElements();)
    	    {
    	        ChannelSelection map = (ChannelSelection)en.nextElement();
    	        if (map.getDefaultId() == slot) valid = false;
    	    }
    	    
    	    conflict = !valid;
    	    if (conflict) slot++;
        }
        
        return (short)slot;
    }
    
	/**
	 * Sends a notification about a change of the connection mode. 
	 */
	private void notifyModeChanged()
	{
		CountNotification notification = new CountNotification(this.mode);
		// Observable sends nothing unless setChanged is called first.
		this.setChanged();
		this.notifyObservers(notification);
	}

	private void notifyEntriesChanged()
	{
		EnumerationNotification notification = new EnumerationNotification(this.getDevices());
		this.setChanged();
		this.notifyObservers(notification);
	}
	
	/**
	 * The kind of a group is also its id within its cluster.
	 */
	public final byte getGroupId() {
		return getKind();
	}

	/**
	 * Returns the class of devices that this table applies to.
	 */
	public final byte getKind()
	{
	    return this.kind;
	}
	
	/**
	 * Returns the version number of this table.
	 */
	public final long getVersion()
	{
	    return this.version;
	}
	
	/**
	 * Returns the identity of the network configuration which this routing table defines.
	 */
	public final TimedKey getIdentity()
	{
        return new TimedKey(this.version, this.kind);
	}
	
	/**
	 * Get the number of devices in this table.
	 */
    public final int getEntryCount()
    {
    	return this.entries.size();
    }
	
    /**
     * Gets an enumeration of all devices in this table.
     */
    public final Enumeration getDevices()
    {
    	return this.entries.keys();
    }
    
    /**
     * Gets the mapping for a certain device
     */
    public final ChannelSelection getEntry(AbstractDevice device)
    {
    	return (ChannelSelection)this.entries.get(device);
    }

    /**
     * Gets the mapping with a certain default id
     */
    public final ChannelSelection findEntryById(short id)
    {
        for (Enumeration en = this.entries.elements(); en.hasMoreElements();)
        {
            ChannelSelection map = (ChannelSelection)en.nextElement();
            if (map.getDefaultId() == id) return map;
        }
        
        return null;
    }
	
	/**
	 * Get the monitoring mode of this table.
	 * @return The monitoring mode
	 */
	public final int getMode()
	{
		return this.mode;
	}

	
	/**
	 * Sets the new version for this table.
	 * @param version The new version number.
	 */
	public final void setVersion(long version)
	{
		this.version = version;
	}

	/**
	 * Set the new monitoring mode.
	 * @param mode The new mode to set.
	 */
	public final void setMode(int mode)
	{
	    // Observers are notified only when the mode really changes.
	    if (this.mode != mode)
        {
	        this.mode = mode;			
            this.notifyModeChanged();
        }
	}
    
    /**
     * Adds a new connection.
     * @param device The device of the connection.
     * @param map The asymmetric mapping of the connection.
     */
    public final void addEntry(AbstractDevice device, ChannelSelection map)
    {
        // A default id of -1 means unassigned; it gets the lowest free id.
        if (map.getDefaultId() == -1) map.setDefaultId(this.findFreeSlot());
        
        TimedKey id = getIdentity();
        // The device is tagged with the table's (version, kind) as it is now; a later setVersion
        // does not re-tag devices already added.
        device.setNetworkSettings(id);

    	entries.put(device, map);

    	this.notifyEntriesChanged();
    }
    
    /**
     * Adds a new connection.
     * @param device The device of the connection.
     * @param map The asymmetric mapping of the connection.
     */
    private void putEntry(AbstractDevice device, ChannelSelection map)
    {
        // Same as addEntry but leaves the device's network settings alone. It is used to replace
        // the map of a device already in the table.
        if (map.getDefaultId() == -1) map.setDefaultId(this.findFreeSlot());
        
    	entries.put(device, map);

    	this.notifyEntriesChanged();
    }

    /**
     * Removes a connection.
     * @param device The device to remove.
     */
    public final void removeEntry(AbstractDevice device)
    {
    	ChannelSelection map = getEntry(device);
    	if (map == null) return;
    	
    	// The id is kept so it can be stripped from the include and exclude lists of every
    	// remaining entry.
    	short originalDefault = map.getDefaultId();
        
    	entries.remove(device);

        // detach the device from this network
        device.setNetworkSettings(null);
        
        // now we must remove all references to this one throughout the network
        for (Enumeration en = this.entries.elements(); en.hasMoreElements();)
        {
            map = (ChannelSelection)en.nextElement();
            
            map.removeIncluded(originalDefault);
            map.removeExcluded(originalDefault);
        }
        
    	this.notifyEntriesChanged();
    }
	
	public final void clearEntries()
    {	    
	    // Devices are detached before the table is cleared, while they can still be enumerated.
	    for (Enumeration en = this.getDevices(); en.hasMoreElements();)
	    {
	        AbstractDevice device = (AbstractDevice)en.nextElement();
	        device.setNetworkSettings(null);
	    }
	    
        this.entries.clear();
    	this.notifyEntriesChanged();
    }
	
	/**
	 * Creates a deep copy of this Object.
	 * @return A deep copy of this object
	 */
	@Override
	public final RoutingTable clone()
    {
        RoutingTable clone = new RoutingTable();
        
        // kind has no setter, so it is copied directly. The version is set before entries are
        // added, so addEntry tags the devices with the clone's full identity.
        clone.kind = this.getKind();
        clone.setVersion(this.getVersion());
        clone.mode = this.getMode();
        
        // the devices themselves are not cloned
        for (Enumeration en = this.getDevices(); en.hasMoreElements();)
        {
            AbstractDevice device = (AbstractDevice)en.nextElement();
            ChannelSelection map = this.getEntry(device);
            // The devices are shared, so each one is re-tagged with the clone's identity. Default
            // ids carry over unless they were -1.
            clone.addEntry(device, map.clone());
        }
        
        return clone;
    }

	/**
	 * Assigns all values of the given object to the current one
	 * @param clone The object to copy.
	 */
	public final void copyFrom(RoutingTable clone)
	{
	    for (Enumeration en = this.getDevices(); en.hasMoreElements();)
	    {
	        AbstractDevice device = (AbstractDevice)en.nextElement();

	        final int type = device.getDeviceType();
	        // Devices of type -1 are matched by default id, all others by the device object
	        // itself.
	        ChannelSelection map = 
                (type != -1)
	                    ? clone.getEntry(device)
	                    : clone.findEntryById(this.getEntry(device).getDefaultId());
	        boolean consistent = (map != null);
	        
            // For a type -1 device, the entry found by id is kept only if the clone's device
            // owning that map is also type -1. The last matching device decides.
            if (type == -1)
	        {
	            for (Enumeration en2 = clone.getDevices(); en2.hasMoreElements();)
	            {
	                AbstractDevice device2 = (AbstractDevice)en2.nextElement();
	                ChannelSelection map2 = clone.getEntry(device2);
	                
	                if (map2.equals(map))
	                    consistent = (type == device2.getDeviceType());
	            }
	        }
	        
            if ((map == null) || !consistent) this.removeEntry(device);
	    }
	    
	    // now add all new ones
	    for (Enumeration en = clone.getDevices(); en.hasMoreElements();)
	    {
	        AbstractDevice device = (AbstractDevice)en.nextElement();
	        ChannelSelection map = clone.getEntry(device);
	        
	        final int type = device.getDeviceType();
            ChannelSelection mapReal = 
                (type == -1)
                    ? this.findEntryById(map.getDefaultId())
                    : this.getEntry(device);
	        boolean found = (mapReal != null);
	        
	        if (!found)
	        {
                // A new device is added and tagged with this table's identity.
                this.addEntry(device, map);
	        }
            else if (type != -1)
	        {
                // The clone's ChannelSelection object itself is stored, not a copy. A type -1
                // device already matched by id is left unchanged.
                this.putEntry(device, map);
	        }
	    }
	}
}
