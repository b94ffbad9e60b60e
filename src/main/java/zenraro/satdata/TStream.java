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

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * One transport stream. Services are split by hierarchy into two tables keyed by Double program
 * id, and elementary streams are keyed by Short id.
 */
public final class TStream
{
  private static String[] attributeNames = { "TransponderId" };
  

  private short streamId;
  
  private short status;
  
  private short transportId;
  private String name;
  private String encoding;
  private byte type;
  private Vector descriptors = new Vector(0);
  
  private TuningParams altRange;
  private TuningParams range;
  private Hashtable entriesByFreq = new Hashtable(0);
  private Hashtable altEntries = new Hashtable(0);
  
  private byte kind;
  private byte version;
  private byte dataLevel;
  private Hashtable sectionsById = new Hashtable(4);
  
  private boolean modified = false;
  
  public TStream(short paramShort) {
    this.streamId = paramShort;
    // Status starts at -2, and nothing in this class changes it.
    this.status = -2;
    this.name = "";
    this.encoding = "ISO-8859-1";
  }
  
  public TStream(PagedSection paramPagedSection, PatTable paramPatTable, DescriptorTable paramDescriptorTable, EntrySection paramEntrySection) {
    this.kind = paramPatTable.getType();
    this.streamId = paramPatTable.getTransportStreamId();
    this.status = -2;
    
    // Without the extension, transportId keeps its default of 0.
    if (paramPagedSection.getOptionalTableIdExtension() != null) {
      this.transportId = paramPagedSection.getOptionalTableIdExtension().shortValue();
    }
    NamedDescriptor localNamedDescriptor = null;
    localNamedDescriptor = (NamedDescriptor)paramPagedSection.getDescriptors().findFirst((byte)64);
    
    if (localNamedDescriptor != null) {
      this.name = localNamedDescriptor.getName();
      this.encoding = localNamedDescriptor.getLabel();
    } else {
      this.name = "Unknown";
      this.encoding = "ISO-8859-1";
    }
    ServiceEntry localServiceEntry = null;
    localServiceEntry = paramPagedSection.findService(this.streamId, paramEntrySection.getSectionFlags());
    
    if (localServiceEntry != null) {
      SatelliteDeliveryDescriptor localSatelliteDeliveryDescriptor = (SatelliteDeliveryDescriptor)localServiceEntry.getDescriptors().findFirst((byte)67);
      if (localSatelliteDeliveryDescriptor != null)
      {
        // A frequency of 0 leaves altRange null rather than storing an empty tuning.
        if (localSatelliteDeliveryDescriptor.toSatelliteInfo().getFrequency() != 0)
        {
          this.altRange = localSatelliteDeliveryDescriptor.toSatelliteInfo();
        } else {
          this.altRange = null;
        }
      }
    }
    this.dataLevel = paramDescriptorTable.getType();
    
    Vector localVector = paramDescriptorTable.getDescriptors().findAll((byte)9);
    for (Iterator localIterator = localVector.iterator(); localIterator.hasNext();) {
      BaseDescriptor localBaseDescriptor = (BaseDescriptor)localIterator.next();
      ConditionalAccessDescriptor localConditionalAccessDescriptor = (ConditionalAccessDescriptor)localBaseDescriptor;
      CaDescriptor localCaDescriptor = new CaDescriptor(localConditionalAccessDescriptor.getSystemId(), localConditionalAccessDescriptor.getPid(), localConditionalAccessDescriptor.getPrivateData());
      
      // contains uses equals, so a CA descriptor equal to one already listed is added only once.
      if (!this.descriptors.contains(localCaDescriptor)) {
        this.descriptors.add(localCaDescriptor);
      }
    }
    this.version = paramEntrySection.getType();
  }
  
  /**
   * The tables are new Hashtables holding the same Service and ElementaryStream objects as the
   * source. modified and status are not copied.
   */
  public final void copyFrom(TStream paramTStream) {
    this.streamId = paramTStream.getStreamId();
    this.transportId = paramTStream.getTransportId();
    this.name = paramTStream.getName();
    this.encoding = paramTStream.getEncoding();
    setAltRange(paramTStream.getAltRange());
    setRange(paramTStream.getRange());
    this.kind = paramTStream.kind;
    this.version = paramTStream.version;
    this.dataLevel = paramTStream.dataLevel;
    
    setDescriptors(paramTStream.getDescriptors());
    this.entriesByFreq = new Hashtable(paramTStream.entriesByFreq);
    this.altEntries = new Hashtable(paramTStream.altEntries);
    this.sectionsById = new Hashtable(paramTStream.sectionsById);
    setType(paramTStream.type);
  }
  
  public final short getStreamId()
  {
    return this.streamId;
  }
  
  public final void setStreamId(short paramShort) {
    this.streamId = paramShort;
  }

  /** The stream id, under the name a service made from the stream takes it (ServiceConfig). */
  public final short getServiceId()
  {
    return this.streamId;
  }
  
  /**
   * Returns the live vector. Adding to it directly bypasses the duplicate check in addDescriptor.
   */
  public final Vector getDescriptors() {
    return this.descriptors;
  }
  
  private void setDescriptors(Vector paramVector) {
    this.descriptors = new Vector(paramVector);
  }
  
  public final void addDescriptor(CaDescriptor paramCaDescriptor) {
    if (!this.descriptors.contains(paramCaDescriptor)) {
      this.descriptors.add(paramCaDescriptor);
    }
  }
  
  public static String[] getAttributeNames() {
    return attributeNames;
  }
  

  public final String getAttribute(String paramString)
  {
    if (paramString.equals("TransponderId")) {
      // The mask shows the short as unsigned. For example, streamId -1 gives "65535".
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
  
  public final void setTransportId(short paramShort) {
    this.transportId = paramShort;
  }
  
  public final void setNameAndEncoding(String paramString1, String paramString2) {
    this.name = paramString1;
    this.encoding = paramString2;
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
   * Stores a new TuningParams built from the argument, never the argument itself. Null clears the
   * range.
   */
  public final void setRange(TuningParams paramTuningParams)
  {
    if (paramTuningParams == null) {
      this.range = null;
      return;
    }
    this.range = new TuningParams(paramTuningParams);
  }
  
  private void setAltRange(TuningParams paramTuningParams) {
    if (paramTuningParams == null) {
      this.altRange = null;
      return;
    }
    this.altRange = new TuningParams(paramTuningParams);
  }
  
  public final int countEntriesByFreq() {
    return this.entriesByFreq.size();
  }
  
  /**
   * Code 0 counts the hierarchy-0 table, 1 the other table, and any other code gives the sum of
   * both.
   */
  public final int countEntries(byte paramByte) {
    int i = 0;
    switch (paramByte) {
    case 0: 
      i = this.entriesByFreq.size();
      break;
    
    case 1: 
      i = this.altEntries.size();
      break;
    
    default: 
      int j = this.entriesByFreq.size();
      i = j + this.altEntries.size();
    }
    
    
    return i;
  }
  
  public final Enumeration entryFrequencies() {
    return this.entriesByFreq.keys();
  }
  
  /**
   * For other codes, a program id present in both tables appears once.
   */
  public final Enumeration frequenciesOf(byte paramByte) {
    Enumeration localEnumeration = null;
    switch (paramByte) {
    case 0: 
      localEnumeration = this.entriesByFreq.keys();
      break;
    
    case 1: 
      localEnumeration = this.altEntries.keys();
      break;
    
    default: 
      HashSet localHashSet = new HashSet();
      localHashSet.addAll(this.entriesByFreq.keySet());
      localHashSet.addAll(this.altEntries.keySet());
      localEnumeration = new Vector(localHashSet).elements();
    }
    
    
    return localEnumeration;
  }
  
  public final Vector getAllEntries()
  {
    Vector localVector = new Vector(0);
    for (Enumeration localEnumeration = this.entriesByFreq.elements(); localEnumeration.hasMoreElements();) {
      localVector.add((Service)localEnumeration.nextElement());
    }
    for (Enumeration localEnumeration = this.altEntries.elements(); localEnumeration.hasMoreElements();) {
      localVector.add((Service)localEnumeration.nextElement());
    }
    return localVector;
  }
  
  public final Vector getEntries(byte paramByte) {
    Vector localVector = new Vector(0);
    Enumeration localEnumeration = null;
    switch (paramByte) {
    case 0: 
      localEnumeration = this.entriesByFreq.elements();
      while (localEnumeration.hasMoreElements()) {
        localVector.add((Service)localEnumeration.nextElement());
      }
      break;
    case 1: 
      localEnumeration = this.altEntries.elements();
      while (localEnumeration.hasMoreElements()) {
        localVector.add((Service)localEnumeration.nextElement());
      }
      break;
    default: 
      localEnumeration = this.entriesByFreq.elements();
      while (localEnumeration.hasMoreElements()) {
        localVector.add((Service)localEnumeration.nextElement());
      }
      for (localEnumeration = this.altEntries.elements(); localEnumeration.hasMoreElements();) {
        localVector.add((Service)localEnumeration.nextElement());
      }
    }
    return localVector;
  }
  
  public final short getStatus() {
    return this.status;
  }
  
  /**
   * Services with program id 0 are ignored. Accepted ones are stamped with this stream's ids, name
   * and encoding, then stored by hierarchy. The same program id replaces the earlier service.
   */
  public final void addEntry(Service paramService) {
    double d = paramService.getProgramId();
    if (d != 0.0D) {
      paramService.setTransportStreamId(this.transportId);
      paramService.setNetworkName(this.name, this.encoding);
      paramService.setStreamId(this.streamId);
      if (paramService.getHierarchy() == 0) {
        this.entriesByFreq.put(new Double(d), paramService);
      } else {
        this.altEntries.put(new Double(d), paramService);
      }
    }
  }
  

  /**
   * Looks only in the hierarchy-0 table.
   */
  public final Service getEntry(double paramDouble)
  {
    return (Service)this.entriesByFreq.get(new Double(paramDouble));
  }
  
  /**
   * Codes other than 0 and 1 return null.
   */
  public final Service getEntry(double paramDouble, byte paramByte) {
    Service localService = null;
    switch (paramByte) {
    case 0: 
      localService = (Service)this.entriesByFreq.get(new Double(paramDouble));
      break;
    
    case 1: 
      localService = (Service)this.altEntries.get(new Double(paramDouble));
      break;
    }
    
    return localService;
  }
  
  /**
   * Removes only from the hierarchy-0 table.
   */
  public final void removeEntry(double paramDouble) {
    this.entriesByFreq.remove(new Double(paramDouble));
  }
  
  public final void removeEntry(double paramDouble, byte paramByte) {
    switch (paramByte) {
    case 0: 
      this.entriesByFreq.remove(new Double(paramDouble));
      break;
    
    case 1: 
      this.altEntries.remove(new Double(paramDouble));
      break;
    }
  }
  
  public final int sectionCount() {
    return this.sectionsById.size();
  }
  
  public final Enumeration sectionElements() {
    return this.sectionsById.elements();
  }
  
  public final Vector getSections() {
    Collection localCollection = this.sectionsById.values();
    Vector localVector = new Vector(localCollection);
    return localVector;
  }
  
  public final ElementaryStream getSection(short paramShort) {
    return (ElementaryStream)this.sectionsById.get(new Short(paramShort));
  }
  
  /**
   * A section with an existing id replaces the earlier one.
   */
  public final void addSection(ElementaryStream paramElementaryStream) {
    short s = paramElementaryStream.getId();
    this.sectionsById.put(new Short(s), paramElementaryStream);
  }
  
  /**
   * Clears first, so an exception during enumeration leaves only the sections added so far.
   */
  public final void setSections(Enumeration paramEnumeration) {
    this.sectionsById.clear();
    while (paramEnumeration.hasMoreElements()) {
      addSection((ElementaryStream)paramEnumeration.nextElement());
    }
  }
  

  public final boolean isModified()
  {
    return this.modified;
  }
  
  public final void setModified(boolean paramBoolean) {
    this.modified = paramBoolean;
  }
  
  public final void setType(byte paramByte) {
    this.type = paramByte;
  }
  
  /**
   * streamId -1 marks an unsaved stream. Otherwise range must be set, or this throws
   * NullPointerException. Example: frequency 11000, streamId 0x1A2B on device type 0 gives "11000
   * <polarization> (0x1A2B)".
   */
  public final String toString()
  {
    String str = null;
    if (this.streamId == -1) {
      str = "New TStream";
    } else {
      str = Integer.toString(this.range.getFrequency());
      AbstractDevice localAbstractDevice = DeviceManager.getInstance().getCurrentDevice();
      if ((localAbstractDevice.getDeviceType() == 0) || (localAbstractDevice.getDeviceType() == 16) || (localAbstractDevice.getDeviceType() == 32))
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
    for (Iterator it = getAllEntries().iterator(); it.hasNext();) {
      Service service = (Service) it.next();
      if ((service.getServiceId() == serviceId) && (service.getServiceType() == type)) {
        removeEntry(service.getProgramId(), service.getHierarchy());
      }
    }
  }

  public final Enumeration getEntryFrequencies() {
    return entryFrequencies();
  }
}
