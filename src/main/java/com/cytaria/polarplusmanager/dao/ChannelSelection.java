package com.cytaria.polarplusmanager.dao;

import java.util.Iterator;
import java.util.Vector;

public final class ChannelSelection {

  private short defaultId;
  private Vector includedIds;
  private Vector excludedIds;

  public ChannelSelection() {
    // The default id is -1 until setDefaultId is called.
    defaultId = -1;
    
    includedIds = new Vector(0);
    excludedIds = new Vector(0);
  } // ChannelSelection()
  
  
  
  public final short getDefaultId() {
    return defaultId;
  } // getDefaultId()
  
  
  
  public final Vector getIncludedIds() {
    return includedIds;
  } // getIncludedIds()
  
  
  
  public final int getIncludedCount() {
    return includedIds.size();
  } // getIncludedCount()
  
  
  
  public final Vector getExcludedIds() {
    return excludedIds;
  } // getExcludedIds()
  
  
  
  public final int getExcludedCount() {
    return excludedIds.size();
  } // getExcludedCount()
  
  
  
  public final void setDefaultId(short id) {
    this.defaultId = id;
  } // setDefaultId()
  
  
  
  public final void setIncludedIds(Vector list) {
    // The new list is adopted without copying or duplicate filtering; the old vector is left as
    // it is.
    includedIds = list;
  } // setIncludedIds()
  
  
  
  public final void setExcludedIds(Vector list) {
    // Same as for the included list: the new one is adopted as is.
    excludedIds = list;
  } // setExcludedIds()
  
  
  
  public final void addIncluded(short id) {
    Short sId = new Short(id);
    // Short equals compares values, so an id already present is not added twice.
    if (!includedIds.contains(sId)) includedIds.add(sId);
  } // addIncluded()
  
  
  
  public final void addExcluded(short id) {
    Short sId = new Short(id);
    if (!excludedIds.contains(sId)) excludedIds.add(sId);
  } // addExcluded()
  
  
  
  public final void removeIncluded(short id) {
    includedIds.removeElement(new Short(id));
  } // removeIncluded()
  
  
  
  public final void removeExcluded(short id) {
    excludedIds.removeElement(new Short(id));
  } // removeExcluded()
  
  
  
  @Override
  public final ChannelSelection clone() {
    // Copying through addIncluded and addExcluded drops duplicates, and the lists must hold only
    // Short objects.
    ChannelSelection rv = new ChannelSelection();
    
    // Copy default id
    rv.setDefaultId(getDefaultId());
    
    // Copy included and excluded ids
    for (Iterator i=getIncludedIds().iterator(); i.hasNext(); )
      rv.addIncluded(((Short)i.next()).shortValue());
    for (Iterator i=getExcludedIds().iterator(); i.hasNext(); )
      rv.addExcluded(((Short)i.next()).shortValue());
    
    return rv;
  } // clone()

} // class ChannelSelection
