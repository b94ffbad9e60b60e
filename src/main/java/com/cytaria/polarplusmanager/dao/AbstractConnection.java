package com.cytaria.polarplusmanager.dao;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Base for device connections. Keeps two key-to-number tables, one for module ids and one for slot
 * ids; their values must be Integer objects or the lookups throw ClassCastException.
 */
public abstract class AbstractConnection {
  
  private int id;
  private String name;
  private InetAddress address;
  
  /**
   * Translation table between key objects and module ids.
   */
  protected Hashtable indexTable;
  
  /**
   * Translation table between key objects and slot ids.
   */
  protected Hashtable slotTable;
  
  
  
  /**
   * Constructs a new abstract connection on the basis of a given 
   * module or connection identifier.
   * 
   * @param id  Unique module or connection identifier
   */
  public AbstractConnection(int id) {
    // Name and address are never assigned in this class, so the base getters return null unless a
    // subclass overrides them.
    this.id = id;
    
    // Create index tables
    indexTable = new Hashtable();
    slotTable = new Hashtable();
  } // AbstractConnection()
  
  
  
  /**
   * Returns the unique module or connection identifier.
   * 
   * @return  Module or connection identifier
   */
  public final int getId() {
    return id;
  } // getId()
  
  
  
  /**
   * Returns the symbolic name of the connected device.
   * 
   * @return  Device name 
   */
  public String getName() {
    return name;
  } // getName()
  
  
  
  /**
   * Returns the IP address of the connected device.
   * 
   * @return  IP address
   */
  public InetAddress getAddress() {
    return address;
  } // getAddress()
  
  
  
  /**
   * Determines, whether the given abstract device is addressing the same module
   * as this abstract device representation.
   * 
   * @param   ac  Device representation to compare with
   * @return  <code>true</code> if represents the same device
   */
  public abstract boolean isSameDevice(AbstractConnection ac);
  
  
  
  
  /**
   * Returns the mapping table between module ids and device object references.
   * @return  mapping table
   */
  public final Hashtable getIndexTable() {
    return indexTable;
  } // getIndexTable()
  
  
  
  /**
   * Sets the mapping table between module ids and device object references.
   * 
   * @param indexTable     mapping table
   */
  public final void setIndexTable(Hashtable indexTable) {
    // Stores the given table itself, not a copy, so later changes by the caller show up here.
    this.indexTable = indexTable;
  } // setIndexTable()
  
  
  
  /**
   * Returns -1 when the key has no module id, so callers must treat a negative result as absent.
   */
  public final int getIndex(Object key) {
    int retValue = -1;
    if (indexTable.containsKey(key))
      retValue = ((Integer)indexTable.get(key)).intValue();
    return retValue;
  } // getIndex()
  
  
  
  /**
   * Returns the mapping table between slot ids and device object references.
   * @return  mapping table
   */
  public final Hashtable getSlotTable() {
    return slotTable;
  } // getSlotTable()
  
  
  
  /**
   * Returns a set of keys which are in the slot table, in order of their slot
   * ids.
   * 
   * @return keys ordered by slot id
   */
  public final LinkedList getObjectsInSlotOrder() {
    // Each sorted slot is looked up again by a linear scan of the table, so the cost grows with
    // the square of the table size. Example: {b=3, a=1, c=2} gives [a, c, b].
    LinkedList retList = new LinkedList();
    
    // Extract slots
    int[] slots = new int[slotTable.size()];
    int count = 0;
    Enumeration elements = slotTable.elements();
    while (elements.hasMoreElements()) {
      slots[count] = ((Integer)elements.nextElement()).intValue();
      count++;
    } // while
    
    // Sort and create list of objects
    Arrays.sort(slots);
    for (int i=0; i<slots.length; i++) {
      if (i > 0 && slots[i] == slots[i-1])
        continue;
      Enumeration keys = slotTable.keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        if (slots[i] == ((Integer)slotTable.get(key)).intValue())
          retList.add(key);
      } // while
    } // for
    
    return retList;
  } // getObjectsInSlotOrder()
  
  
  
  /**
   * Sets the mapping table between slot ids and device object references.
   * 
   * @param slotTable     mapping table
   */
  public final void setSlotTable(Hashtable slotTable) {
    this.slotTable = slotTable;
  } // setSlotTable()
  
  
  
  /**
   * Returns -1 when the key has no slot id.
   */
  public final int getSlot(Object key) {
    int retValue = -1;
    if (slotTable.containsKey(key))
      retValue = ((Integer)slotTable.get(key)).intValue();
    return retValue;
  } // getSlot()
  
  
  
  /**
   * Returns the key corresponding to the given slot id.
   * 
   * @param   slot slot identification
   */
  public final Object keyAtSlot(int slot) {
    // Returns null when no key maps to the slot. If several keys share the slot, the one found
    // depends on the table's enumeration order.
    Object retValue = null;
    
    // Find key for the given slot id
    Enumeration keys = slotTable.keys();
    // Stops scanning at the first match.
    while (keys.hasMoreElements() && (retValue == null)) {
      Object key = keys.nextElement();
      if (slot == ((Integer)slotTable.get(key)).intValue())
        retValue = key;
    } // while
    
    return retValue;
  } // keyAtSlot()
  
  
  
  /**
   * Disconnects from the connected device.
   * 
   * @throws Exception
   */
  public abstract void disconnect() throws Exception;
  
  
  
  /**
   * Sends the current settings to the connected device.
   * 
   * @throws Exception
   */
  public abstract void applySettings() throws Exception;
  
  
  
  /**
   * Resets the settings of the connected device to their defaults.
   */
  public abstract void reset() throws Exception;
  
  
  
  /**
   * Syncs with the device again and resets it, as the source monitor does when it starts.
   * 
   * @throws Exception
   */
  public final void reconnect() throws Exception {
    disconnect();
    reset();
  } // reconnect()
  
  
  
  /**
   * Sets the input level of the respective input channel.
   * 
   * @param level Level value
   * @param channel Channel number (1 or 2)
   */
  public abstract void setLevel(int level, int channel);
  
} // class AbstractConnection
