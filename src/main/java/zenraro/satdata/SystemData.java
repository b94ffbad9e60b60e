/*
 * Keeps broadcasters in four Hashtables keyed by Integer id, the table picked by a numeric type
 * code: 0, 16 and 32 share mainGroups, 2, 12 and 18 share miscGroups, 1 uses altGroups and 3
 * extraGroups. Most lookup, enumeration, add and remove methods repeat this switch and for other
 * codes give null, empty or false results or store nothing; getGroup and hasData instead search
 * all four tables. Static methods read an instance or one broadcaster through ChannelXmlParser and
 * write an instance through SatDataXmlWriter. A new instance starts with one default broadcaster,
 * and nextFreeId hands out ids no table holds.
 */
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

public final class SystemData
  implements TraceLog
{
  /**
   * Each table maps an Integer broadcaster id to its Broadcaster; a broadcaster that arrives with
   * its id already set can share that id with one in another table.
   */
  private Hashtable mainGroups = null;
  private Hashtable altGroups = null;
  private Hashtable miscGroups = null;
  private Hashtable extraGroups = null;
  
  /**
   * Lowest id nextFreeId will consider; it only grows, and it stays on the id last returned, so
   * that id comes back until a group takes it.
   */
  private int nextId = 200;
  public SystemData()
  {
    this.mainGroups = new Hashtable(4);
    this.altGroups = new Hashtable(4);
    this.extraGroups = new Hashtable(4);
    this.miscGroups = new Hashtable(2);
    
    // Must run after all four tables exist, because addGroup stores the default broadcaster in one
    // of them.
    initDefaults();
  }
  
  private void initDefaults() {
    // Type code 2 files it in miscGroups under id 200, the starting value of nextId, so the first
    // id nextFreeId returns is 201.
    Broadcaster broadcaster = new Broadcaster(2, 200, "RED TEMPORAL");
    broadcaster.addTransport(new Network((short)2, "TEMP", "ISO-8859-1", 2));
    addGroup(broadcaster);
  }
  
  /**
   * The relative name resolves against the process working directory; loadOriginalData does the
   * same with "OriginalData.xml".
   */
  public static SystemData loadSystemData()
    throws NetException
  {
    SystemData systemData = null;
    try {
      systemData = loadFrom("SystemData.xml");
    } catch (NetException e) {
      throw e;
    }
    return systemData;
  }
  
  public static SystemData loadOriginalData()
    throws NetException
  {
    SystemData systemData = null;
    try {
      systemData = loadFrom("OriginalData.xml");
    } catch (NetException e) {
      throw e;
    }
    return systemData;
  }
  
  /**
   * Parses fileName and casts the parser's result to SystemData inside the try, so a result of
   * another type ends as a ClassCastException that the second catch turns into a NetException with
   * a fixed message. A NetException from the parser is logged at debug level and rethrown as it
   * is.
   */
  public static SystemData loadFrom(String fileName)
    throws NetException
  {
    SystemData systemData = null;
    try {
      ChannelXmlParser parser = new ChannelXmlParser(fileName);
      
      parser.parse();
      
      systemData = (SystemData)parser.getResult();
    } catch (NetException e) {
      LOGGER.debug("Error reading System Data file: " + e.toString());
      
      throw e;
    } catch (Exception e) {
      LOGGER.debug("Error reading System Data file: " + e.toString());
      throw new NetException("General error reading System Data File.");
    }
    
    return systemData;
  }
  
  /**
   * Always reads "OriginalData.xml", handing the type code and id to the parser so its result is a
   * single Broadcaster.
   */
  public static Broadcaster loadGroup(int type, int id)
    throws NetException
  {
    return loadGroupFrom("OriginalData.xml", type, id);
  }
  
  /**
   * Same flow as loadFrom, but failures are logged at error level and the result is cast to
   * Broadcaster.
   */
  private static Broadcaster loadGroupFrom(String fileName, int type, int id)
    throws NetException
  {
    Broadcaster broadcaster = null;
    try {
      ChannelXmlParser parser = new ChannelXmlParser(fileName, type, id);
      
      parser.parse();
      
      broadcaster = (Broadcaster)parser.getResult();
    } catch (NetException e) {
      LOGGER.error("Error reading System Data file: " + e.toString());
      
      throw e;
    } catch (Exception e) {
      LOGGER.error("Error reading System Data file: " + e.toString());
      throw new NetException("General error reading System Data File.");
    }
    
    return broadcaster;
  }
  
  public static void saveSystemData(SystemData systemData)
    throws Exception
  {
    try
    {
      // Writes "SystemData.xml" in the working directory through saveTo; exceptions reach the
      // caller unchanged.
      saveTo("SystemData.xml", systemData);
    } catch (Exception e) {
      throw e;
    }
  }
  
  public static void saveTo(String fileName, SystemData systemData)
    throws NetException
  {
    try {
      // The writer is given the DTD name "SystemData.dtd", which copySchemaTo can place next to a
      // file saved in another directory.
      SatDataXmlWriter writer = new SatDataXmlWriter(fileName, "SystemData.dtd");
      
      writer.writeToFile(systemData);
    } catch (NetException e) {
      // A NetException is logged with its stack trace and rethrown; any other exception is logged
      // by its text only and replaced with a generic NetException.
      LOGGER.error("Error saving System Data file.\n", e);
      throw e;
    } catch (Exception e) {
      LOGGER.error("Error saving System Data file. " + e.toString());
      throw new NetException("General error saving System Data file.");
    }
  }
  
  /**
   * Copies "SystemData.dtd" from the working directory into directory by reading it into one byte
   * array and writing that out. Failures are only logged at debug level, so callers get no signal;
   * the finally block closes both streams again and ignores errors from those closes.
   */
  public static void copySchemaTo(String directory) {
    FileInputStream in = null;
    FileOutputStream out = null;
    try {
      in = new FileInputStream("SystemData.dtd");
      
      byte[] bytes = new byte[in.available()];
      in.read(bytes);
      in.close();
      

      // The target keeps the same file name, so FileOutputStream replaces any file of that name
      // already in directory.
      out = new FileOutputStream(directory + File.separator + "SystemData.dtd");
      

      out.write(bytes);
      out.close();
    } catch (Exception e) {
      LOGGER.debug("Error saving Schema in System Data: " + e.toString(), e);
    } finally {
      if (in != null) {
        try { in.close(); } catch (Exception e) { }
      }
      if (out != null) {
        try { out.close(); } catch (Exception e) { }
      }
    }
  }
  

  /**
   * Returns the live table for the code, not a copy, so changes made through it, for example via
   * getBroadcasters or getSatellites, alter this object; an unknown code gives null.
   */
  public final Hashtable getGroupMap(int type)
  {
    switch (type)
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
   * A known code looks in its one table. Any other code searches main, alt, extra and misc in that
   * order and returns the first hit, so an id held in two tables resolves to the earlier one; null
   * when nothing matches.
   */
  public final Broadcaster getGroup(int type, int id)
  {
    Object broadcaster = null;
    Integer key = new Integer(id);
    switch (type) {
    case 16: 
    case 32: 
    case 0: 
      broadcaster = (Broadcaster)this.mainGroups.get(key);
      break;
    
    case 1: 
      broadcaster = (Broadcaster)this.altGroups.get(key);
      break;
    
    case 2: 
    case 12: 
    case 18: 
      broadcaster = (Broadcaster)this.miscGroups.get(key);
      break;
    
    case 3: 
      broadcaster = (Broadcaster)this.extraGroups.get(key);
      break;
    
    default: 
      broadcaster = (Broadcaster)this.mainGroups.get(key);
      if (broadcaster == null) {
        broadcaster = (Broadcaster)this.altGroups.get(key);
      }
      if (broadcaster == null) {
        broadcaster = (Broadcaster)this.extraGroups.get(key);
      }
      if (broadcaster == null) {
        broadcaster = (Broadcaster)this.miscGroups.get(key);
      }
      
      break;
    }
    
    return (Broadcaster)broadcaster;
  }
  
  /**
   * Merges the keys of all four tables into a HashSet, so an id in two tables is listed once and
   * the order follows the set, not insertion.
   */
  public final Enumeration allGroupIds()
  {
    HashSet ids = new HashSet();
    ids.addAll(this.mainGroups.keySet());
    ids.addAll(this.altGroups.keySet());
    ids.addAll(this.miscGroups.keySet());
    ids.addAll(this.extraGroups.keySet());
    return new Vector(ids).elements();
  }
  
  /**
   * Sums the four table sizes, so unlike allGroupIds an id held in two tables counts twice.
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
   * Walks the type's broadcasters in Hashtable order and stops at the first whose
   * findTransportByKey gives a network; the inner break leaves only the loop and the next break
   * leaves the switch. An unknown code or no match returns null.
   */
  public final Network findDescriptor(int type, int networkId, String networkName)
  {
    Network network = null;
    Broadcaster broadcaster = null;
    switch (type) {
    case 32: 
    case 0: 
    case 16: 
      for (Enumeration groups = this.mainGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        network = broadcaster.findTransportByKey(networkId, networkName);
        if (network != null) {
          break;
        }
      }
      break;
    case 1: 
      for (Enumeration groups = this.altGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        network = broadcaster.findTransportByKey(networkId, networkName);
        if (network != null) {
          break;
        }
      }
      break;
    case 18: 
    case 12: 
    case 2: 
      for (Enumeration groups = this.miscGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        network = broadcaster.findTransportByKey(networkId, networkName);
        if (network != null) {
          break;
        }
      }
      break;
    case 3: 
      for (Enumeration groups = this.extraGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        network = broadcaster.findTransportByKey(networkId, networkName);
        if (network != null) {
          break;
        }
      }
      break;
    }
    return network;
  }
  
  /**
   * Gathers the transports of every broadcaster of the type into a new Vector; an unknown code
   * yields an empty enumeration rather than null.
   */
  public final Enumeration enumerateDescriptors(int type)
  {
    Object group = null;
    Vector networks = new Vector(0);
    switch (type) {
    case 16: 
    case 0: 
    case 32: 
      for (Enumeration groups = this.mainGroups.elements(); groups.hasMoreElements();) {
        Broadcaster broadcaster = (Broadcaster)groups.nextElement();
        networks.addAll(broadcaster.getTransports().values());
      }
      break;
    case 1: 
      for (Enumeration groups = this.altGroups.elements(); groups.hasMoreElements();) {
        group = (Broadcaster)groups.nextElement();
        networks.addAll(((Broadcaster)group).getTransports().values());
      }
      break;
    case 12: 
    case 18: 
    case 2: 
      for (Enumeration groups = this.miscGroups.elements(); groups.hasMoreElements();) {
        group = (Broadcaster)groups.nextElement();
        networks.addAll(((Broadcaster)group).getTransports().values());
      }
      break;
    case 3: 
      for (Enumeration groups = this.extraGroups.elements(); groups.hasMoreElements();) {
        group = (Broadcaster)groups.nextElement();
        networks.addAll(((Broadcaster)group).getTransports().values());
      }
      break;
    }
    
    return networks.elements();
  }
  

  // True if any group of the given type (or of any type, for unknown codes) has transports.
  public final boolean hasData(int type)
  {
    // Returns as soon as one broadcaster reports a positive transport count; empty tables give
    // false.
    int i = 0;
    
    Broadcaster broadcaster = null;
    switch (type) {
    case 16: 
    case 0: 
    case 32: 
      for (Enumeration groups = this.mainGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        i = broadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      break;
    case 1: 
      for (Enumeration groups = this.altGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        i = broadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      break;
    case 12: 
    case 2: 
    case 18: 
      for (Enumeration groups = this.miscGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        i = broadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      break;
    case 3: 
      for (Enumeration groups = this.extraGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        i = broadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      break;
    default: 
      for (Enumeration groups = this.mainGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        i = broadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      for (Enumeration groups = this.altGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        i = broadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      for (Enumeration groups = this.miscGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        i = broadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      for (Enumeration groups = this.extraGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        i = broadcaster.getTransportCount();
        if (i > 0) {
          return true;
        }
      }
      break;
    }
    return false;
  }
  
  /**
   * Unlike enumerateDescriptors, an unknown code returns null rather than an empty enumeration, so
   * callers such as findOrCreateNetwork check for null.
   */
  public final Enumeration groupElements(int type)
  {
    Enumeration groups = null;
    switch (type) {
    case 16: 
    case 0: 
    case 32: 
      groups = this.mainGroups.elements();
      break;
    
    case 1: 
      groups = this.altGroups.elements();
      break;
    
    case 2: 
    case 12: 
    case 18: 
      groups = this.miscGroups.elements();
      break;
    
    case 3: 
      groups = this.extraGroups.elements();
      break;
    }
    
    return groups;
  }
  
  public final void addGroup(Broadcaster broadcaster)
  {
    // An id of 0 means unassigned, so the broadcaster is given nextFreeId and keeps that id even
    // when an unknown type code then stores it nowhere.
    if (broadcaster.getBroadcasterId() == 0) {
      broadcaster.setBroadcasterId(nextFreeId());
    }
    // Hashtable.put replaces any broadcaster already under the same id in that table.
    switch (broadcaster.getType()) {
    case 32: 
      this.mainGroups.put(new Integer(broadcaster.getBroadcasterId()), broadcaster);
      break;
    case 16: 
    case 0: 
      this.mainGroups.put(new Integer(broadcaster.getBroadcasterId()), broadcaster);
      break;
    case 1: 
      this.altGroups.put(new Integer(broadcaster.getBroadcasterId()), broadcaster);
      break;
    case 18: 
    case 12: 
    case 2: 
      this.miscGroups.put(new Integer(broadcaster.getBroadcasterId()), broadcaster);
      break;
    case 3: 
      this.extraGroups.put(new Integer(broadcaster.getBroadcasterId()), broadcaster);
    }
  }
  
  /**
   * Finds the entry by the broadcaster's current type and id, so changing either after addGroup
   * leaves the old entry in place.
   */
  public final void removeGroup(Broadcaster broadcaster)
  {
    switch (broadcaster.getType()) {
    case 32: 
      this.mainGroups.remove(new Integer(broadcaster.getBroadcasterId()));
      break;
    case 16: 
    case 0: 
      this.mainGroups.remove(new Integer(broadcaster.getBroadcasterId()));
      break;
    case 1: 
      this.altGroups.remove(new Integer(broadcaster.getBroadcasterId()));
      break;
    case 18: 
    case 12: 
    case 2: 
      this.miscGroups.remove(new Integer(broadcaster.getBroadcasterId()));
      break;
    case 3: 
      this.extraGroups.remove(new Integer(broadcaster.getBroadcasterId()));
    }
  }
  
  /**
   * Steps nextId past every id present in any table and returns it without reserving it. Example:
   * with 200 and 201 taken, both are skipped and 202 is returned; calling again before 202 is
   * added returns 202 again.
   */
  public final int nextFreeId()
  {
    for (Integer key = new Integer(this.nextId); 
        (this.mainGroups.containsKey(key)) || 
        (this.altGroups.containsKey(key)) || 
        (this.miscGroups.containsKey(key)) || 
        (this.extraGroups.containsKey(key)); 
        key = new Integer(this.nextId)) {
      this.nextId += 1;
    }
    return this.nextId;
  }
  
  /**
   * The given id is excluded so a broadcaster may keep its own name. The comparison is exact and
   * case-sensitive. Only types 0, 16, 32 and 3 are checked; every other type returns true.
   */
  public final boolean isNameUnique(String name, int id, int type) {
    boolean unique = true;
    
    Broadcaster broadcaster = null;
    switch (type) {
    case 32: 
    case 0: 
    case 16: 
      for (Enumeration groups = this.mainGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        // String.equals(null) is false, so a null name argument never clashes; a clash only clears
        // the flag and the loop keeps scanning.
        if ((broadcaster.getBroadcasterName().equals(name)) && (broadcaster.getBroadcasterId() != id))
          unique = false;
      }
      break;
    case 3: 
      for (Enumeration groups = this.extraGroups.elements(); groups.hasMoreElements();) {
        broadcaster = (Broadcaster)groups.nextElement();
        if ((broadcaster.getBroadcasterName().equals(name)) && (broadcaster.getBroadcasterId() != id)) {
          unique = false;
        }
      }
    }
    return unique;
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

  /**
   * The byte type widens to int, so only codes from -128 to 127 can be passed this way; every code
   * this class handles fits.
   */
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
        // The first broadcaster is whichever the Hashtable enumerates first, not the one with the
        // lowest id.
        broadcaster = (Broadcaster) groups.nextElement();
      }
      if (broadcaster == null) {
        // The new broadcaster gets a fresh id and the network's name; for an unknown code addGroup
        // files it nowhere, yet the network is still attached to it and returned.
        broadcaster = new Broadcaster(type, nextFreeId(), name);
        addGroup(broadcaster);
      }
      // The key is narrowed to short, so 40000 becomes 40000 - 65536 = -25536; the charset is
      // fixed at ISO-8859-1.
      network = new Network((short) key, name, "ISO-8859-1", type);
      broadcaster.addTransport(network);
    }
    return network;
  }
}
