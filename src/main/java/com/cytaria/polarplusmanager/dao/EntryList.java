package com.cytaria.polarplusmanager.dao;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Ordered list of data items with an owner, an enabled flag, a label and the label's text
 * encoding.
 */
public final class EntryList {
  
  private Priority owner;
  private boolean enabled = false;
  private Vector entries;
  private String label;
  private String encoding;
 
  
  /**
   * Creates a new and initially empty entry list without owner.
   */
  public EntryList() {
    // Chains down to the private constructor, which receives a fresh empty vector. The label and
    // encoding defaults are set again at each level.
    this(null);
  } // EntryList()
  
  
  
  /**
   * Creates a new and initially empty entry list for the given owner.
   * 
   * @param owner   Owner of the list
   */
  public EntryList(Priority owner) {
   this(owner, new Vector(0));
   label = "";
   encoding = "ISO-8859-1";
 } // EntryList()
  
  
  
  /**
   * Creates a new entry list with a single entry.
   * 
   * @param owner   Owner of the list
   * @param entry   Single entry
   */
  public EntryList(Priority owner, DataItem entry) {
    this(owner);
    
    entries.add(entry);
    label = "";
    encoding = "ISO-8859-1";
  } // EntryList()
  
  
  
   /**
   * Creates a new entry list with a given set of entries.
   * 
   * @param owner   Owner of the list
   * @param entries Entries of the list.
   */
  private EntryList(Priority owner, Vector entries) {
    // The vector is adopted directly. This constructor is private, so only the fresh empty vector
    // from the public constructors reaches it.
    this.owner = owner;
    this.entries = entries;
    label = "";
    encoding = "ISO-8859-1";
  } // EntryList()
  
  
  
  public final boolean isEnabled() {
    return enabled;
  } // isEnabled()
  
  
  
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  } // setEnabled()
  
  
  
  public final String getLabel() {
    return label;
  } // getLabel()
  
  
  
  public final void setLabelAndEncoding(String label, String encoding) {
    this.label = label;
    this.encoding = encoding;
  } // setLabelAndEncoding()
  
  
  
  public final String getEncoding() {
    return encoding;
  } // getEncoding()
  
  
  
  public final Priority getOwner() {
    return owner;
  } // getOwner()
  
  
  
  public final void setOwner(Priority owner) {
    this.owner = owner;
  } // setOwner()
  
  
  
  public final String getName() {
    return label;
  } // getName()
  
  
  
  /**
   * The owner that sets the format of the list.
   */
  public final Priority getFormat() {
    return owner;
  } // getFormat()
  
  
  
  public final void setFormat(CopyableValue format) {
    this.owner = format;
  } // setFormat()
  
  
  
  private int countEntries() {
    return entries.size();
  } // countEntries()
  
  
  
  public final DataItem getFirstEntry() {
    // Throws ArrayIndexOutOfBoundsException when the list is empty.
    return (DataItem)entries.get(0);
  } // getFirstEntry()
  
  
  
  /**
   * Returns the entry set of the respective entry list.
   * 
   * @return entry list
   */
  public final Vector getEntries() {
    // Returns the live vector, so changes made through it alter this list.
    return entries;
  } // getEntries()
  
  
  
  /**
   * Adds a new entry to the entry list.
   * @param entry
   */
  public final void addEntry(DataItem entry) {
    entries.add(entry);
  } // addEntry()
  
  
  
  public final void addAddressRange(AddressRange entry) {
    addEntry(entry);
  } // addAddressRange()
  
  
  
  public final void addUnitValue(UnitValue entry) {
    addEntry(entry);
  } // addUnitValue()
  
  
  
  /**
   * Replaces the first entry, or adds it to an empty list.
   */
  public final void setFirstEntry(DataItem entry) {
    if (entries.size() == 0)
      entries.add(entry);
    else
      entries.set(0, entry);
  } // setFirstEntry()
  
  
  
  /**
   * Determines whether the given entry list has the same owner and entries as this one.
   * 
   * @param object entry list to check
   * @return <code>true</code> if both represent the same entry list
   */
  @Override
  public final boolean equals(Object object) {
    boolean isEqual = true;
    
    // Compare type
    if (object instanceof EntryList) {
      EntryList el = (EntryList)object;
      
      // Compare owner 
      if (owner == null) {
        if (el.getOwner() != null)
          isEqual = false;
      } else {
        if (!owner.equals(el.getOwner()))
          isEqual = false;
      } // if
      
      // Check, if the included entries are identical
      if (entries.size() != el.countEntries()) return false;
      Enumeration entryEnum = entries.elements();
      while (entryEnum.hasMoreElements() && isEqual) {
        DataItem entry = (DataItem)entryEnum.nextElement();
        boolean found = false;
        Enumeration elEnum = el.getEntries().elements();
        while (elEnum.hasMoreElements() && !found) {
          DataItem other = (DataItem)elEnum.nextElement();
          if (entry.equals(other))
            found = true;
        } // while
        if (!found) isEqual = false;
      } // while
      
    } else {
      isEqual = false;
    } // if
    
    return isEqual;
  } // equals()

  
  
  @Override
  public final EntryList clone() {
    // Needs a non-null owner, which is cloned. Entries are cloned one by one. The enabled flag is
    // not copied, so the clone starts disabled.
    EntryList retValue = new EntryList(owner.clone());
    retValue.setLabelAndEncoding(label, encoding);
    
    Enumeration enumeration = entries.elements();
    while (enumeration.hasMoreElements())
      retValue.addEntry(((DataItem)enumeration.nextElement()).clone());
    
    return retValue;
  } // clone()  
  

} // class EntryList
