/*
 * Models one transport stream: ids, name and encoding, two sets of TuningParams,
 * conditional-access descriptors, ghost components keyed by Short id, and services held in two
 * Hashtables keyed by Double program id, hierarchy 0 in one and every other hierarchy in the
 * other. One constructor makes an empty stream from an id, the other fills it from four parsed
 * tables. addEntry stamps each service with the stream's transport id, name, encoding and stream
 * id before filing it; the count, id, list, get and remove methods choose a table by a hierarchy
 * argument.
 */
package zenraro.satdata;

import zenraro.application.user.DeviceManager;
import zenraro.tables.DescriptorTable;
import zenraro.tables.EntrySection;
import zenraro.tables.PagedSection;
import zenraro.tables.PatTable;
import zenraro.tables.ServiceEntry;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.NamedDescriptor;
import zenraro.tables.descriptor.SatelliteDeliveryDescriptor;

import com.cytaria.polarplusmanager.dao.AbstractDevice;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class TStream
{
  /**
   * The only name getAttribute answers; every other name gives an empty string.
   */
  private static String[] attributeNames = { "TransponderId" };
  

  private short streamId;
  
  /**
   * Set to -2 by both constructors, never changed here and not copied by copyFrom;
   * getOriginalNetworkId returns it.
   */
  private short status;
  
  private short transportId;
  private String name;
  private String encoding;
  private byte type;
  /**
   * CaDescriptor values, kept free of duplicates by contains, which uses their equals.
   */
  private Vector descriptors = new Vector(0);
  
  /**
   * Filled from the delivery descriptor only when its frequency is non-zero; range is set only
   * through setRange or copyFrom.
   */
  private TuningParams altRange;
  private TuningParams range;
  /**
   * Services of hierarchy 0 keyed by Double program id; altEntries holds every other hierarchy.
   */
  private Hashtable entriesByProgramId = new Hashtable(0);
  private Hashtable altEntries = new Hashtable(0);
  
  private byte kind;
  private byte version;
  private byte dataLevel;
  private Hashtable ghostComponentsById = new Hashtable(4);
  
  private boolean modified = false;
  
  /**
   * Leaves transportId at 0, both ranges null and no services; the name is empty and the encoding
   * ISO-8859-1.
   */
  public TStream(short streamId) {
    this.streamId = streamId;
    this.status = -2;
    this.name = "";
    this.encoding = "ISO-8859-1";
  }
  
  public TStream(PagedSection nit, PatTable pat, DescriptorTable cat, EntrySection sdt) {
    this.kind = pat.getType();
    this.streamId = pat.getTransportStreamId();
    this.status = -2;
    
    // Without the optional extension, transportId stays 0.
    if (nit.getOptionalTableIdExtension() != null) {
      this.transportId = nit.getOptionalTableIdExtension().shortValue();
    }
    NamedDescriptor nameDescriptor = null;
    // The first descriptor of tag 64 is cast to NamedDescriptor; with none the stream is named
    // "Unknown".
    nameDescriptor = (NamedDescriptor)nit.getDescriptors().findFirst((byte)64);
    
    if (nameDescriptor != null) {
      this.name = nameDescriptor.getName();
      this.encoding = nameDescriptor.getLabel();
    } else {
      this.name = "Unknown";
      this.encoding = "ISO-8859-1";
    }
    ServiceEntry entry = null;
    // altRange stays null when no service or no tag 67 descriptor is found, and is also null when
    // the descriptor's frequency is 0.
    entry = nit.findService(this.streamId, sdt.getSectionFlags());
    
    if (entry != null) {
      SatelliteDeliveryDescriptor delivery = (SatelliteDeliveryDescriptor)entry.getDescriptors().findFirst((byte)67);
      if (delivery != null)
      {
        if (delivery.toSatelliteInfo().getFrequency() != 0)
        {
          this.altRange = delivery.toSatelliteInfo();
        } else {
          this.altRange = null;
        }
      }
    }
    this.dataLevel = cat.getType();
    
    // Each tag 9 descriptor becomes a CaDescriptor of its system id, pid and private data; an
    // equal one already held is skipped.
    Vector caDescriptors = cat.getDescriptors().findAll((byte)9);
    for (Iterator it = caDescriptors.iterator(); it.hasNext();) {
      BaseDescriptor descriptor = (BaseDescriptor)it.next();
      ConditionalAccessDescriptor conditionalAccess = (ConditionalAccessDescriptor)descriptor;
      CaDescriptor caDescriptor = new CaDescriptor(conditionalAccess.getSystemId(), conditionalAccess.getPid(), conditionalAccess.getPrivateData());
      
      if (!this.descriptors.contains(caDescriptor)) {
        this.descriptors.add(caDescriptor);
      }
    }
    this.version = sdt.getType();
  }
  
  /**
   * Copies every field except status and modified. The descriptor vector and the three tables are
   * new containers holding the source's own CaDescriptor, Service and ElementaryStream objects,
   * and the ranges pass through the TuningParams constructor.
   */
  public final void copyFrom(TStream source) {
    this.streamId = source.getStreamId();
    this.transportId = source.getTransportId();
    this.name = source.getName();
    this.encoding = source.getEncoding();
    setAltRange(source.getAltRange());
    setRange(source.getRange());
    this.kind = source.kind;
    this.version = source.version;
    this.dataLevel = source.dataLevel;
    
    setDescriptors(source.getDescriptors());
    this.entriesByProgramId = new Hashtable(source.entriesByProgramId);
    this.altEntries = new Hashtable(source.altEntries);
    this.ghostComponentsById = new Hashtable(source.ghostComponentsById);
    setType(source.type);
  }
  
  public final short getStreamId()
  {
    return this.streamId;
  }
  
  public final void setStreamId(short streamId) {
    this.streamId = streamId;
  }

  /** The stream id, under the name a service made from the stream takes it (ServiceConfig). */
  public final short getServiceId()
  {
    return this.streamId;
  }
  
  /**
   * Returns the live vector, so additions made through it bypass the duplicate check in
   * addDescriptor.
   */
  public final Vector getDescriptors() {
    return this.descriptors;
  }
  
  private void setDescriptors(Vector descriptors) {
    this.descriptors = new Vector(descriptors);
  }
  
  public final void addDescriptor(CaDescriptor descriptor) {
    if (!this.descriptors.contains(descriptor)) {
      this.descriptors.add(descriptor);
    }
  }
  
  public static String[] getAttributeNames() {
    return attributeNames;
  }
  

  public final String getAttribute(String attributeName)
  {
    if (attributeName.equals("TransponderId")) {
      // The mask reads the short as unsigned, so an id of -1 prints as "65535".
      return Integer.toString(this.streamId & 0xFFFF);
    }
    
    return "";
  }
  
  public final short getTransportId()
  {
    return this.transportId;
  }
  
  public final String getName() {
    return this.name;
  }
  
  public final void setTransportId(short transportId) {
    this.transportId = transportId;
  }
  
  public final void setNameAndEncoding(String name, String encoding) {
    this.name = name;
    this.encoding = encoding;
  }
  
  public final String getEncoding() {
    return this.encoding;
  }
  

  public final TuningParams getRange()
  {
    return this.range;
  }
  
  public final TuningParams getAltRange() {
    return this.altRange;
  }
  
  /**
   * null clears the range; anything else is stored as a new TuningParams built from it.
   */
  public final void setRange(TuningParams range)
  {
    if (range == null) {
      this.range = null;
      return;
    }
    this.range = new TuningParams(range);
  }
  
  private void setAltRange(TuningParams altRange) {
    if (altRange == null) {
      this.altRange = null;
      return;
    }
    this.altRange = new TuningParams(altRange);
  }
  
  public final int countEntriesByProgramId() {
    return this.entriesByProgramId.size();
  }
  
  /**
   * 0 counts the first table, 1 the second, and any other value their sum, e.g. 3 and 2 services
   * give 5.
   */
  public final int countEntries(byte hierarchy) {
    int i = 0;
    switch (hierarchy) {
    case 0: 
      i = this.entriesByProgramId.size();
      break;
    
    case 1: 
      i = this.altEntries.size();
      break;
    
    default: 
      int j = this.entriesByProgramId.size();
      i = j + this.altEntries.size();
    }
    
    
    return i;
  }
  
  public final Enumeration entryProgramIds() {
    return this.entriesByProgramId.keys();
  }
  
  public final Enumeration programIdsOf(byte hierarchy) {
    Enumeration keys = null;
    switch (hierarchy) {
    case 0: 
      keys = this.entriesByProgramId.keys();
      break;
    
    case 1: 
      keys = this.altEntries.keys();
      break;
    
    default: 
      // The union lists a program id held in both tables once, so it can be shorter than
      // countEntries for the same value.
      HashSet ids = new HashSet();
      ids.addAll(this.entriesByProgramId.keySet());
      ids.addAll(this.altEntries.keySet());
      keys = new Vector(ids).elements();
    }
    
    
    return keys;
  }
  
  /**
   * Returns a new Vector of first-table then second-table services, so removeService can remove
   * from the tables while iterating it.
   */
  public final Vector getAllEntries()
  {
    Vector services = new Vector(0);
    for (Enumeration en = this.entriesByProgramId.elements(); en.hasMoreElements();) {
      services.add((Service)en.nextElement());
    }
    for (Enumeration en = this.altEntries.elements(); en.hasMoreElements();) {
      services.add((Service)en.nextElement());
    }
    return services;
  }
  
  public final Vector getEntries(byte hierarchy) {
    Vector services = new Vector(0);
    Enumeration en = null;
    switch (hierarchy) {
    case 0: 
      en = this.entriesByProgramId.elements();
      while (en.hasMoreElements()) {
        services.add((Service)en.nextElement());
      }
      break;
    case 1: 
      en = this.altEntries.elements();
      while (en.hasMoreElements()) {
        services.add((Service)en.nextElement());
      }
      break;
    default: 
      en = this.entriesByProgramId.elements();
      while (en.hasMoreElements()) {
        services.add((Service)en.nextElement());
      }
      for (en = this.altEntries.elements(); en.hasMoreElements();) {
        services.add((Service)en.nextElement());
      }
    }
    return services;
  }
  
  public final short getStatus() {
    return this.status;
  }
  
  /**
   * A program id of 0 is ignored without a trace. Otherwise the service is stamped with this
   * stream's ids, name and encoding, then stored, replacing any service with the same program id
   * in the same table.
   */
  public final void addEntry(Service service) {
    double d = service.getProgramId();
    if (d != 0.0D) {
      service.setTransportStreamId(this.transportId);
      service.setNetworkName(this.name, this.encoding);
      service.setStreamId(this.streamId);
      if (service.getHierarchy() == 0) {
        this.entriesByProgramId.put(new Double(d), service);
      } else {
        this.altEntries.put(new Double(d), service);
      }
    }
  }
  

  /**
   * Reads only the hierarchy-0 table.
   */
  public final Service getEntry(double programId)
  {
    return (Service)this.entriesByProgramId.get(new Double(programId));
  }
  
  public final Service getEntry(double programId, byte hierarchy) {
    Service service = null;
    // A hierarchy other than 0 or 1 returns null, even though addEntry files such a service in
    // altEntries.
    switch (hierarchy) {
    case 0: 
      service = (Service)this.entriesByProgramId.get(new Double(programId));
      break;
    
    case 1: 
      service = (Service)this.altEntries.get(new Double(programId));
      break;
    }
    
    return service;
  }
  
  /**
   * Only the hierarchy-0 table; removeEntry with a hierarchy argument reaches the other.
   */
  public final void removeEntry(double programId) {
    this.entriesByProgramId.remove(new Double(programId));
  }
  
  public final void removeEntry(double programId, byte hierarchy) {
    // Other hierarchies remove nothing.
    switch (hierarchy) {
    case 0: 
      this.entriesByProgramId.remove(new Double(programId));
      break;
    
    case 1: 
      this.altEntries.remove(new Double(programId));
      break;
    }
  }
  
  public final int ghostComponentCount() {
    return this.ghostComponentsById.size();
  }
  
  /**
   * Enumerates the live table, whereas getGhostComponents returns a snapshot Vector.
   */
  public final Enumeration ghostComponentElements() {
    return this.ghostComponentsById.elements();
  }
  
  public final Vector getGhostComponents() {
    return new Vector(this.ghostComponentsById.values());
  }
  
  public final ElementaryStream getGhostComponent(short id) {
    return (ElementaryStream)this.ghostComponentsById.get(new Short(id));
  }
  
  /**
   * A ghost component with an existing id replaces the earlier one.
   */
  public final void addGhostComponent(ElementaryStream stream) {
    short s = stream.getId();
    this.ghostComponentsById.put(new Short(s), stream);
  }
  
  /**
   * Clears first, so an exception during enumeration leaves only the components added so far.
   */
  public final void setGhostComponents(Enumeration components) {
    this.ghostComponentsById.clear();
    while (components.hasMoreElements()) {
      addGhostComponent((ElementaryStream)components.nextElement());
    }
  }
  

  public final boolean isModified()
  {
    return this.modified;
  }
  
  public final void setModified(boolean modified) {
    this.modified = modified;
  }
  
  public final void setType(byte type) {
    this.type = type;
  }
  
  public final String toString()
  {
    String str = null;
    // An id of -1 is shown as "New TStream"; any other id needs range set. Example: frequency
    // 11778 and id 0x3f give "11778 <polarization> (0x3F)" for device types 0, 16 and 32, and
    // "11778 (0x3F)" otherwise.
    if (this.streamId == -1) {
      str = "New TStream";
    } else {
      str = Integer.toString(this.range.getFrequency());
      AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
      if ((device.getDeviceType() == 0) || (device.getDeviceType() == 16) || (device.getDeviceType() == 32))
      {
        str = str + " " + this.range.polarizationName();
      }
      str = str + " (0x" + Integer.toHexString(this.streamId & 0xFFFF).toUpperCase() + ")";
    }
    return str;
  }

  // Other names callers use: the network id is kept as the transport id, the original network id
  // as the status, the tuning as the range.
  public final short getNetworkId() {
    return getTransportId();
  }

  public final short getOriginalNetworkId() {
    return getStatus();
  }

  public final String getNameEncoding() {
    return getEncoding();
  }

  public final TuningParams getTuningParams() {
    return getRange();
  }

  /** Removes the services of the given service id (program number) and service type. */
  public final void removeService(short serviceId, byte type) {
    // Iterates the snapshot from getAllEntries and removes each match by its program id and
    // hierarchy; a match with a hierarchy other than 0 or 1 stays stored.
    for (Iterator it = getAllEntries().iterator(); it.hasNext();) {
      Service service = (Service) it.next();
      if ((service.getServiceId() == serviceId) && (service.getServiceType() == type)) {
        removeEntry(service.getProgramId(), service.getHierarchy());
      }
    }
  }

  public final Enumeration getEntryProgramIds() {
    return entryProgramIds();
  }
}
