package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.CamSlotInfo;
import com.cytaria.cimmi.MmiManager;

import java.util.Hashtable;

/**
 * Manages a set of CamSlotInfo objects according to their slot ids.
 */
public final class ItemRegistry {

  /**
   * Items are keyed by their slot number as an Integer.
   */
  private Hashtable items;
  private MmiManager owner;
  
  public ItemRegistry() {
    items = new Hashtable();
    owner = null;
  } // ItemRegistry()
  
  
  
  public final void putItem(CamSlotInfo si) {
    // Replaces any item already stored for the same slot.
    items.put(new Integer(si.getSlot()), si);
  } // putItem()
  
  
  
  public final CamSlotInfo getItem(int slot) {
    CamSlotInfo retValue = null;
    
    Integer key = new Integer(slot);
    if (items.containsKey(key))
      retValue = (CamSlotInfo)items.get(key);
    
    return retValue;
  } // getItem()
  
  
  
  /**
   * Adds a new slot info object or merges it with an existing one within the registry.
   * 
   * @param si  Object to add or merge.
   * @return <code>true</code> if operation succeeded
   */
  public final boolean addOrMerge(CamSlotInfo si) {
    boolean retValue = false;
    
    // A null argument changes nothing and returns false.
    if (si != null) {
      
      // Get or create the associated slot information
      CamSlotInfo mine = getItem(si.getSlot());
      // An existing item is kept and updated in place, so references held elsewhere stay valid.
      if (mine == null)
        putItem(si);
      else
        mine.copyFrom(si);
      
      retValue = true;      
    } // if
    
    return retValue;
  } // addOrMerge()



  public final MmiManager getOwner() {
    return owner;
  } // getOwner()




  /**
   * The MMI manager thread that owns the registry.
   */
  public final MmiManager getMmiManager() {
    return owner;
  } // getMmiManager()



  public final MmiManager getMmi() {
    return owner;
  } // getMmi()



  public final void setMmi(MmiManager mmi) {
    this.owner = mmi;
  } // setMmi()



  public final MmiManager getThread() {
    return owner;
  } // getThread()



  public final CamSlotInfo getSlot(int slot) {
    return getItem(slot);
  } // getSlot()



  public final void setOwner(MmiManager owner) {
    this.owner = owner;
  } // setOwner()

} // class ItemRegistry
