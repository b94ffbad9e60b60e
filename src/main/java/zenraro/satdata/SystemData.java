package zenraro.satdata;

import zenraro.NetException;
import zenraro.application.user.ParserXml.ChannelXmlParser;
import zenraro.application.user.ParserXml.SatDataXmlWriter;
import com.cytaria.polarplusmanager.log.TraceLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps broadcasters in four tables chosen by type code, each keyed by Integer broadcaster id.
 * Codes 0, 16 and 32 go to mainGroups, 1 to altGroups, 2, 12 and 18 to miscGroups, and 3 to
 * extraGroups. Every switch below repeats this mapping, so a new code must be added to all of
 * them.
 */
public final class SystemData
  implements TraceLog
{
  private Hashtable mainGroups = null;
  private Hashtable altGroups = null;
  private Hashtable miscGroups = null;
  private Hashtable extraGroups = null;
  
  /**
   * Lower bound for automatically assigned ids. nextFreeId only ever moves it upward.
   */
  private int nextId = 200;
  public SystemData()
  {
    this.mainGroups = new Hashtable(4);
    this.altGroups = new Hashtable(4);
    this.extraGroups = new Hashtable(4);
    this.miscGroups = new Hashtable(2);
    
    // Every new instance starts with one default broadcaster already added, so groupCount is never
    // 0 right after construction.
    initDefaults();
  }
  
  private void initDefaults() {
    Broadcaster localBroadcaster = new Broadcaster(2, 200, "RED TEMPORAL");
    localBroadcaster.addTransport(new Network((short)2, "TEMP", "ISO-8859-1", 2));
    addGroup(localBroadcaster);
  }
  
  /**
   * The file name is relative to the working directory. The catch only rethrows, so failures reach
   * the caller unchanged.
   */
  public static SystemData loadSystemData()
    throws NetException
  {
    SystemData localSystemData = null;
    try {
      localSystemData = loadFrom("SystemData.xml");
    } catch (NetException localNetException1) {
      throw localNetException1;
    }
    return localSystemData;
  }
  
  public static SystemData loadOriginalData()
    throws NetException
  {
    SystemData localSystemData = null;
    try {
      localSystemData = loadFrom("OriginalData.xml");
    } catch (NetException localNetException1) {
      throw localNetException1;
    }
    return localSystemData;
  }
  
  /**
   * Any failure other than NetException, including a ClassCastException on the parser result,
   * becomes a generic NetException. The original cause is only logged, at debug level.
   */
  public static SystemData loadFrom(String paramString)
    throws NetException
  {
    SystemData localSystemData = null;
    try {
      ChannelXmlParser localChannelXmlParser = new ChannelXmlParser(paramString);
      
      localChannelXmlParser.parse();
      
      localSystemData = (SystemData)localChannelXmlParser.getResult();
    } catch (NetException localNetException1) {
      LOGGER.debug("Error reading System Data file: " + localNetException1.toString());
      
      throw localNetException1;
    } catch (Exception localException) {
      LOGGER.debug("Error reading System Data file: " + localException.toString());
      throw new NetException("General error reading System Data File.");
    }
    
    return localSystemData;
  }
  
  /**
   * Always reads a single broadcaster from OriginalData.xml, passing both ints to the parser as
   * given.
   */
  public static Broadcaster loadGroup(int paramInt1, int paramInt2)
    throws NetException
  {
    return loadGroupFrom("OriginalData.xml", paramInt1, paramInt2);
  }
  
  /**
   * Same wrapping as loadFrom, but failures are logged at error level.
   */
  private static Broadcaster loadGroupFrom(String paramString, int paramInt1, int paramInt2)
    throws NetException
  {
    Broadcaster localBroadcaster = null;
    try {
      ChannelXmlParser localChannelXmlParser = new ChannelXmlParser(paramString, paramInt1, paramInt2);
      
      localChannelXmlParser.parse();
      
      localBroadcaster = (Broadcaster)localChannelXmlParser.getResult();
    } catch (NetException localNetException1) {
      LOGGER.error("Error reading System Data file: " + localNetException1.toString());
      
      throw localNetException1;
    } catch (Exception localException) {
      LOGGER.error("Error reading System Data file: " + localException.toString());
      throw new NetException("General error reading System Data File.");
    }
    
    return localBroadcaster;
  }
  
  /**
   * Declares Exception although saveTo only throws NetException.
   */
  public static void saveSystemData(SystemData paramSystemData)
    throws Exception
  {
    try
    {
      saveTo("SystemData.xml", paramSystemData);
    } catch (Exception localException) {
      throw localException;
    }
  }
  
  /**
   * Any failure other than NetException is logged and replaced by a generic NetException, so its
   * type is lost to the caller.
   */
  public static void saveTo(String paramString, SystemData paramSystemData)
    throws NetException
  {
    try {
      SatDataXmlWriter localSatDataXmlWriter = new SatDataXmlWriter(paramString, "SystemData.dtd");
      
      localSatDataXmlWriter.writeToFile(paramSystemData);
    } catch (NetException localNetException1) {
      LOGGER.error("Error saving System Data file.\n", localNetException1);
      throw localNetException1;
    } catch (Exception localException) {
      LOGGER.error("Error saving System Data file. " + localException.toString());
      throw new NetException("General error saving System Data file.");
    }
  }
  
  /**
   * Copies SystemData.dtd from the working directory into the given directory. Every exception is
   * logged at debug level and swallowed, so the caller gets no failure signal.
   */
  public static void copySchemaTo(String paramString) {
    FileInputStream localFileInputStream = null;
    FileOutputStream localFileOutputStream = null;
    try {
      localFileInputStream = new FileInputStream("SystemData.dtd");
      
      byte[] arrayOfByte = new byte[localFileInputStream.available()];
      localFileInputStream.read(arrayOfByte);
      localFileInputStream.close();
      

      localFileOutputStream = new FileOutputStream(paramString + File.separator + "SystemData.dtd");
      

      localFileOutputStream.write(arrayOfByte);
      localFileOutputStream.close();
    } catch (Exception localException) {
      LOGGER.debug("Error saving Schema in System Data: " + localException.toString(), localException);
    } finally {
      if (localFileInputStream != null) {
        try { localFileInputStream.close(); } catch (Exception localException) { }
      }
      if (localFileOutputStream != null) {
        try { localFileOutputStream.close(); } catch (Exception localException) { }
      }
    }
  }
  

  /**
   * Returns the live table, so changes through it alter this object. Unknown codes return null.
   */
  public final Hashtable getGroupMap(int paramInt)
  {
    switch (paramInt)
    {
    case 16: 
    case 0: 
    case 32: 
      return this.mainGroups;
    

    case 1: 
      return this.altGroups;
    
    case 12: 
    case 18: 
    case 2: 
      return this.miscGroups;
    
    case 3: 
      return this.extraGroups;
    }
    
    return null;
  }
  
  /**
   * For unknown type codes, all four tables are searched in the order main, alt, extra, misc, and
   * the first hit wins. This order matters when the same id was added to more than one table with
   * explicit ids.
   */
  public final Broadcaster getGroup(int paramInt1, int paramInt2)
  {
    Object localObject = null;
    // Lookups need an Integer key to match the keys stored by addGroup.
    Integer localInteger = new Integer(paramInt2);
    switch (paramInt1) {
    case 16: 
    case 32: 
    case 0: 
      localObject = (Broadcaster)this.mainGroups.get(localInteger);
      break;
    
    case 1: 
      localObject = (Broadcaster)this.altGroups.get(localInteger);
      break;
    
    case 2: 
    case 12: 
    case 18: 
      localObject = (Broadcaster)this.miscGroups.get(localInteger);
      break;
    
    case 3: 
      localObject = (Broadcaster)this.extraGroups.get(localInteger);
      break;
    
    default: 
      localObject = (Broadcaster)this.mainGroups.get(localInteger);
      if (localObject == null) {
        localObject = (Broadcaster)this.altGroups.get(localInteger);
      }
      if (localObject == null) {
        localObject = (Broadcaster)this.extraGroups.get(localInteger);
      }
      if (localObject == null) {
        localObject = (Broadcaster)this.miscGroups.get(localInteger);
      }
      
      break;
    }
    
    return (Broadcaster)localObject;
  }
  
  /**
   * The union lists an id present in several tables only once. Order is unspecified.
   */
  public final Enumeration allGroupIds()
  {
    HashSet localHashSet = new HashSet();
    localHashSet.addAll(this.mainGroups.keySet());
    localHashSet.addAll(this.altGroups.keySet());
    localHashSet.addAll(this.miscGroups.keySet());
    localHashSet.addAll(this.extraGroups.keySet());
    return new Vector(localHashSet).elements();
  }
  
  /**
   * Unlike allGroupIds, this sum counts an id stored in two tables twice.
   */
  public final int groupCount()
  {
    int i = 0;
    i = this.mainGroups.size();
    i += this.altGroups.size();
    i += this.miscGroups.size();
    i += this.extraGroups.size();
    return i;
  }
  
  /**
   * Searches only the tables for the given type, and unknown codes return null. The first
   * broadcaster in Hashtable enumeration order that matches wins.
   */
  public final Network findDescriptor(int paramInt1, int paramInt2, String paramString)
  {
    Network localNetwork = null;
    Broadcaster localBroadcaster = null;
    switch (paramInt1) {
    case 32: 
    case 0: 
    case 16: 
      for (Enumeration localEnumeration = this.mainGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        localNetwork = localBroadcaster.findTransportByKey(paramInt2, paramString);
        if (localNetwork != null) {
          // This break leaves only the for loop. The following break then leaves the switch.
          break;
        }
      }
      break;
    case 1: 
      for (Enumeration localEnumeration = this.altGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        localNetwork = localBroadcaster.findTransportByKey(paramInt2, paramString);
        if (localNetwork != null) {
          break;
        }
      }
      break;
    case 18: 
    case 12: 
    case 2: 
      for (Enumeration localEnumeration = this.miscGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        localNetwork = localBroadcaster.findTransportByKey(paramInt2, paramString);
        if (localNetwork != null) {
          break;
        }
      }
      break;
    case 3: 
      for (Enumeration localEnumeration = this.extraGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        localNetwork = localBroadcaster.findTransportByKey(paramInt2, paramString);
        if (localNetwork != null) {
          break;
        }
      }
      break;
    }
    return localNetwork;
  }
  
  /**
   * Collects the transports of every broadcaster of the type. Unknown codes give an empty
   * enumeration, not null.
   */
  public final Enumeration enumerateDescriptors(int paramInt)
  {
    Object localObject = null;
    Vector localVector = new Vector(0);
    switch (paramInt) {
    case 16: 
    case 0: 
    case 32: 
      for (Enumeration localEnumeration = this.mainGroups.elements(); localEnumeration.hasMoreElements();) {
        Broadcaster localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        localVector.addAll(localBroadcaster.getTransports().values());
      }
      break;
    case 1: 
      for (Enumeration localEnumeration = this.altGroups.elements(); localEnumeration.hasMoreElements();) {
        localObject = (Broadcaster)localEnumeration.nextElement();
        localVector.addAll(((Broadcaster)localObject).getTransports().values());
      }
      break;
    case 12: 
    case 18: 
    case 2: 
      for (Enumeration localEnumeration = this.miscGroups.elements(); localEnumeration.hasMoreElements();) {
        localObject = (Broadcaster)localEnumeration.nextElement();
        localVector.addAll(((Broadcaster)localObject).getTransports().values());
      }
      break;
    case 3: 
      for (Enumeration localEnumeration = this.extraGroups.elements(); localEnumeration.hasMoreElements();) {
        localObject = (Broadcaster)localEnumeration.nextElement();
        localVector.addAll(((Broadcaster)localObject).getTransports().values());
      }
      break;
    }
    
    return localVector.elements();
  }
  

  // True if any group of the given type (or of any type, for unknown codes) has transports.
  public final boolean hasData(int paramInt)
  {
    int i = 0;
    
    Broadcaster localBroadcaster = null;
    switch (paramInt) {
    case 16: 
    case 0: 
    case 32: 
      for (Enumeration localEnumeration = this.mainGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        i = localBroadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      break;
    case 1: 
      for (Enumeration localEnumeration = this.altGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        i = localBroadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      break;
    case 12: 
    case 2: 
    case 18: 
      for (Enumeration localEnumeration = this.miscGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        i = localBroadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      break;
    case 3: 
      for (Enumeration localEnumeration = this.extraGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        i = localBroadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      break;
    default: 
      for (Enumeration localEnumeration = this.mainGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        i = localBroadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      for (Enumeration localEnumeration = this.altGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        i = localBroadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      for (Enumeration localEnumeration = this.miscGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        i = localBroadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      for (Enumeration localEnumeration = this.extraGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        i = localBroadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      break;
    }
    return false;
  }
  
  /**
   * Unknown codes return null, unlike enumerateDescriptors, which returns an empty enumeration.
   */
  public final Enumeration groupElements(int paramInt)
  {
    Enumeration localEnumeration = null;
    switch (paramInt) {
    case 16: 
    case 0: 
    case 32: 
      localEnumeration = this.mainGroups.elements();
      break;
    
    case 1: 
      localEnumeration = this.altGroups.elements();
      break;
    
    case 2: 
    case 12: 
    case 18: 
      localEnumeration = this.miscGroups.elements();
      break;
    
    case 3: 
      localEnumeration = this.extraGroups.elements();
      break;
    }
    
    return localEnumeration;
  }
  
  /**
   * Id 0 means unassigned and is replaced by nextFreeId before insertion. An existing id in the
   * same table is overwritten. For an unknown type, the id is still assigned but nothing is
   * stored.
   */
  public final void addGroup(Broadcaster paramBroadcaster)
  {
    if (paramBroadcaster.getBroadcasterId() == 0) {
      paramBroadcaster.setBroadcasterId(nextFreeId());
    }
    switch (paramBroadcaster.getType()) {
    case 32: 
      this.mainGroups.put(new Integer(paramBroadcaster.getBroadcasterId()), paramBroadcaster);
      break;
    case 16: 
    case 0: 
      this.mainGroups.put(new Integer(paramBroadcaster.getBroadcasterId()), paramBroadcaster);
      break;
    case 1: 
      this.altGroups.put(new Integer(paramBroadcaster.getBroadcasterId()), paramBroadcaster);
      break;
    case 18: 
    case 12: 
    case 2: 
      this.miscGroups.put(new Integer(paramBroadcaster.getBroadcasterId()), paramBroadcaster);
      break;
    case 3: 
      this.extraGroups.put(new Integer(paramBroadcaster.getBroadcasterId()), paramBroadcaster);
    }
  }
  
  /**
   * Chooses the table from the current type. If the type changed after adding, the entry stays in
   * its original table.
   */
  public final void removeGroup(Broadcaster paramBroadcaster)
  {
    switch (paramBroadcaster.getType()) {
    case 32: 
      this.mainGroups.remove(new Integer(paramBroadcaster.getBroadcasterId()));
      break;
    case 16: 
    case 0: 
      this.mainGroups.remove(new Integer(paramBroadcaster.getBroadcasterId()));
      break;
    case 1: 
      this.altGroups.remove(new Integer(paramBroadcaster.getBroadcasterId()));
      break;
    case 18: 
    case 12: 
    case 2: 
      this.miscGroups.remove(new Integer(paramBroadcaster.getBroadcasterId()));
      break;
    case 3: 
      this.extraGroups.remove(new Integer(paramBroadcaster.getBroadcasterId()));
    }
  }
  
  /**
   * Returns the first id at or above nextId that no table uses, without reserving it. Example:
   * with 200 and 201 taken it returns 202, and it returns 202 again until a group with that id is
   * added.
   */
  public final int nextFreeId()
  {
    for (Integer localInteger = new Integer(this.nextId); 
        (this.mainGroups.containsKey(localInteger)) || 
        (this.altGroups.containsKey(localInteger)) || 
        (this.miscGroups.containsKey(localInteger)) || 
        (this.extraGroups.containsKey(localInteger)); 
        localInteger = new Integer(this.nextId)) {
      this.nextId += 1;
    }
    return this.nextId;
  }
  
  /**
   * paramInt1 is excluded so a broadcaster may keep its own name. The comparison is exact and
   * case-sensitive. Only types 0, 16, 32 and 3 are checked; every other type returns true.
   */
  public final boolean isNameUnique(String paramString, int paramInt1, int paramInt2) {
    boolean bool = true;
    
    Broadcaster localBroadcaster = null;
    switch (paramInt2) {
    case 32: 
    case 0: 
    case 16: 
      for (Enumeration localEnumeration = this.mainGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        if ((localBroadcaster.getBroadcasterName().equals(paramString)) && (localBroadcaster.getBroadcasterId() != paramInt1))
          bool = false;
      }
      break;
    case 3: 
      for (Enumeration localEnumeration = this.extraGroups.elements(); localEnumeration.hasMoreElements();) {
        localBroadcaster = (Broadcaster)localEnumeration.nextElement();
        if ((localBroadcaster.getBroadcasterName().equals(paramString)) && (localBroadcaster.getBroadcasterId() != paramInt1)) {
          bool = false;
        }
      }
    }
    return bool;
  }

  // The names the user interface uses for the lookups above: a broadcaster is a group, a network
  // is a transport of a broadcaster.
  public final Hashtable getBroadcasters(int type) { return getGroupMap(type); }

  public final Broadcaster findBroadcaster(int type, int id) { return getGroup(type, id); }

  public final Broadcaster getBroadcaster(int type, int id) { return getGroup(type, id); }

  public final Broadcaster findItemById(int type, int id) { return getGroup(type, id); }

  public final void addBroadcaster(Broadcaster broadcaster) { addGroup(broadcaster); }

  public final Enumeration getBroadcastersByMode(int type) { return groupElements(type); }

  public final Enumeration getItemsForMode(int type) { return groupElements(type); }

  public final Enumeration getNetworks(int type) { return enumerateDescriptors(type); }

  public final Enumeration enumerateNetworks(byte type) { return enumerateDescriptors(type); }

  public final Enumeration getNetworksByType(int type) { return enumerateDescriptors(type); }

  public final Network findNetwork(int type, int key, String name) { return findDescriptor(type, key, name); }

  public static void save(SystemData data) throws Exception { saveSystemData(data); }

  /** True when a search has stored networks for the device type (see hasData). */
  public final boolean isSupportedType(byte type) { return hasData(type); }

  /** The broadcasters (satellites) of a type. */
  public final Hashtable getSatellites(int type) { return getGroupMap(type); }

  public final Broadcaster getSatelliteByKey(int type, int id) { return getGroup(type, id); }

  /**
   * The network of the given key (network id) and name among the broadcasters of a device type,
   * as findDescriptor finds it. When there is none, it is added to the first broadcaster of that
   * type, which is itself made when the type has none.
   */
  public final Network findOrCreateNetwork(int type, int key, String name)
  {
    Network network = findDescriptor(type, key, name);
    if (network == null) {
      Broadcaster broadcaster = null;
      Enumeration groups = groupElements(type);
      if (groups != null && groups.hasMoreElements()) {
        broadcaster = (Broadcaster) groups.nextElement();
      }
      if (broadcaster == null) {
        broadcaster = new Broadcaster(type, nextFreeId(), name);
        addGroup(broadcaster);
      }
      network = new Network((short) key, name, "ISO-8859-1", type);
      broadcaster.addTransport(network);
    }
    return network;
  }
}
