package zenraro.application.user;

import zenraro.NetException;

import zenraro.application.user.orionencapsulator.EncapsulatedOutput;
import zenraro.application.user.orionrcv.OrionReceiverService;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;
import com.cytaria.polarplusmanager.xml.StreamingConfigExporter;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This class contains a Vector with all the Connections objects created and
 * provides various public methods to control them.
 */

public final class ServiceManager extends ChangeNotifier
                                  implements TraceLog {


  /** Unique reference to the connections vector */
  private Vector connections;


  /** Constructor */
  public ServiceManager() {
    // The list starts empty, so every lookup returns null and every count is 0 until connections
    // are set, merged or added.
    this.connections = new Vector(0);
  }



  /** Method used to find a service with a given address:port.
    * @param add IP Address of the Service
    * @param port Port of the Service
    * @return Matching service; null in case of not finding it
    */
  private ServiceConfig findByNameAndId(String add, int port) {
    // Every element is cast to ServiceConfig, so this search suits only lists holding that type;
    // another type throws ClassCastException.
    ListIterator it = this.connections.listIterator();
    ServiceConfig item = null;

    while (it.hasNext()) {
      item = (ServiceConfig) it.next();

      if (add.equals(item.getIpAddress()) && port == item.getPort()) {
        return item;
      }
    }

    return null;
  }



  /** Method used to find a service with at least one
    * destination with a given IP:Port.
    * @param add IP Address of the service
    * @param port Port of the service
    * @return Matching service; null in case of not finding it
    */
  private MultiInputService findByKey(String add, int port) {

    ListIterator it = this.connections.listIterator();
    MultiInputService item = null;

    while (it.hasNext()) {
      // Returns the first service with any destination equal to add:port; a service with no
      // destinations never matches.
      item = (MultiInputService) it.next();

      int destinations = item.getDestinationCount();
      for (int i=0; i<destinations; i++) {
        Address address = item.getDestination(i);
        if (add.equals(address.getHost()) && port == address.getPort()) {
          return item;
        }
      }
    }

    return null;
  }



  /** Method used to find a service with a given address:port.
    * @param add IP Address of the Service
    * @param port Port of the Service
    * @return Matching service; null in case of not finding it
    */
  private ServiceEntry2 findByNameAndPort(String add, int port) {

    ListIterator it = this.connections.listIterator();
    ServiceEntry2 item = null;

    while (it.hasNext()) {
      item = (ServiceEntry2) it.next();

      if (add.equals(item.getHost()) && port == item.getPort()) {
        break;
      } else {
        // Reset on a mismatch so that running off the end returns null rather than the last
        // element checked.
        item = null;
      }
    }

    return item;
  }



  /** Method used to find a VegaMux service whose first table entry
    * matches a given IP:Port.
    * @param add IP Address of the Service
    * @param port Port of the Service
    * @return Matching service; null in case of not finding it
    */
  private RowItem findByHostAndPort(String add, int port) {

    ListIterator it = this.connections.listIterator();

    while (it.hasNext()) {
      // Entries that are not VegaMuxService are skipped, but every element must still be a
      // RowItem.
      RowItem connect = (RowItem) it.next();

      if (connect instanceof VegaMuxService) {
        VegaMuxService item = (VegaMuxService) connect;

        EntryList outputTable = item.getTableHolder();
        // Only the first table entry and its minimum port are compared, so a port inside the range
        // but above the minimum does not match.
        AddressRange add_range = (AddressRange) outputTable.getFirstEntry();

        if (add.equals(add_range.getAddress().getHostAddress())) {
          if (port == add_range.getMinPort()) {
            return item;
          }

        }
      }

    }

    return null;
  }



  private OrionReceiverService findReceiverByAddress(String host, int port) {

    OrionReceiverService matched = null;
    ListIterator it = this.connections.listIterator();

    receivers:
    while (it.hasNext()) {
      OrionReceiverService item = (OrionReceiverService) it.next();
      // Disabled receivers are never matched, even when a target address fits.
      if (item.isIpOutputEnabled() == false) {
        continue;
      }

      Iterator iterator = item.buildTargets().iterator();
      while (iterator.hasNext()) {
        InetSocketAddress addr = (InetSocketAddress) iterator.next();
        if (addr.getAddress().getHostAddress().equals(host)) {

          // A port of 0 matches any port
          if (port == addr.getPort() || port == 0) {
            matched = item;
            // Leaves both loops, so the first enabled receiver in list order wins.
            break receivers;
          }
        }
      }

    }

    return matched;
  }



  private EncapsulatedOutput findMulticastEntry(String host, int port) {

    EncapsulatedOutput matched = null;
    ListIterator it = this.connections.listIterator();

    while (it.hasNext()) {
      EncapsulatedOutput item = (EncapsulatedOutput) it.next();

      EntryList table = item.getMainEntry();
      // Only the first entry of the main table is checked, and only its minimum port.
      AddressRange match = (AddressRange) table.getFirstEntry();

      if (match.getAddress().isMulticastAddress() == false) {
        continue;// Only multicast entries are considered
      }

      if (match.getAddress().getHostAddress().equals(host)) {
        if (port == match.getMinPort()) {
          matched = item;
          break;
        }
      }
    }

    return matched;
  }




  /** Set all the Configurations
    * @param newConnections New set of connections
    */
  public final void setConnections(Vector newConnections) {
    // The caller's Vector becomes the live list itself, so later changes to it bypass
    // notification.
    this.connections = newConnections;

    // Notify all the listeners
    notifyChange((byte) 50, null);
  }



  /** Get all connections available
    * @return Vector of all connections
    */
  public final Vector getConnections() {
    // Returns the live list; changes made through it send no notification.
    return this.connections;
  }



  public final void notifyRefresh() {
    // Sends the same code as mergeConnections.
    notifyChange((byte) 51, null);
  }



  /** This method add imported list of connections.
    * @param rows Imported list of connections
    */
  public final void mergeConnections(Vector rows) {
    RowItem cx = null;

    for (int i=0; i < this.connections.size(); i++) {
      cx = (RowItem) this.connections.get(i);

      // Keep the entries with status 0
      if (cx.getStatus() == 0) {
        // Entries with status 0 are kept by appending them to the imported rows, which this method
        // changes in place.
        rows.add(cx);
      }

      // Check for each connection enabled (activated)
      if (cx.isEnabled()) {
        // Every imported row of the same kind is replaced by the enabled existing entry, not just
        // the first.
        for (int j=0; j < rows.size(); j++) {
          RowItem tmp = (RowItem) rows.get(j);
          // Check for the equivalent entry
          if (tmp.getKind() == cx.getKind()) {
            rows.set(j, cx);
          }
        }
      }
    }

    // The imported Vector becomes the live list.
    this.connections = rows;

    // Notify all the listeners
    notifyChange((byte) 51, null);
  }



  /** Add a new connection to the current List.
    * @param newCx New instance of Connection to be added
    */
  public final void addConnection(RowItem newCx) {
    // A null is ignored and sends no notification.
    if (newCx == null) {
      return;
    }

    this.connections.add(newCx);

    // Notify listeners
    notifyChange((byte) 53, newCx);
  }



  /** Delete one connection from the list */
  public final void removeConnection(RowItem connect) {

    if (connect == null) {
      return;
    }

    ListIterator it = this.connections.listIterator();
    RowItem item;

    while (it.hasNext()) {
      item = (RowItem) it.next();

      // Only the first equal entry is removed; nothing is sent when no entry matches.
      if (item.equals(connect)) {
        // Remove the item
        it.remove();
        // Notify listeners
        notifyChange((byte) 54, connect);
        return;
      }

    }

  }



  /** Method that returns the current number of connections
    * @return Number of connections
    */
  public final int getCount() {
    return this.connections.size();
  }

  /** Number of connections selected in the main window's service list (0 when none is). */
  public final int getSelectedCount() {
    return DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.getSelectedRows().length;
  }



  /** Method that returns the number of connections to be displayed.
    * Only entries with status 1, 2, 3 or 5 are counted.
    * @return Number of connections to be displayed
    */
  public final int countDisplayed() {

    // Builds a new Vector only to count it.
    Vector displayable = getActiveEntries();
    return displayable.size();
  }



  /** Method to look for the first RowItem with a given Kind.
    * @param kind Connection Kind desired
    * @return Connection instance or null in case of not finding it
    */
  public final RowItem findByKind(byte kind) {

    for (int i=0; i < this.connections.size(); i++) {
      RowItem srvc = (RowItem) this.connections.get(i);

      if (srvc.getKind() == kind) {
        return srvc;
      }

    }

    return null;
  }



  /** Method to look for an item with a given IP and id, using the
    * search that fits the given mode.
    * @param ip ip of the item
    * @param id id of the item
    * @param mode device mode
    * @return null in case of not finding it
    */
  public final RowItem findByModeAndKey(String ip, int id, int mode) {

    RowItem item = null;

    // The id is compared as a port in every search; modes 7, 19 and 20 share the same search.
    switch (mode) {
      case 5:
        item = findByKey(ip, id);
        break;
      case 6:
      case 21:
        item = findByNameAndPort(ip, id);
        break;
      case 7:
        item = findByHostAndPort(ip, id);
        break;
      case 19:
      case 20:
        item = findByHostAndPort(ip, id);
        break;
      case 32:
        // For this mode an id of 0 matches any port.
        item = findReceiverByAddress(ip, id);
        break;
      case 33:
        item = findMulticastEntry(ip, id);
        break;
      default:
        item = findByNameAndId(ip, id);
        break;
    }

    return item;
  }



  public final RowItem findForCurrentMode(String ip, int id) {

    DeviceManager.getInstance();
    AbstractDevice device = DeviceManager.getCurrentDevice();
    if (device == null) {
      return null;
    }
    int currentMode = device.getDeviceType();

    return findByModeAndKey(ip, id, currentMode);
  }



  /**
   * Entry of the current device mode for an announced stream's service key
   * (StreamInfo.getServiceKey(): "host:port[,port...]", "[v6host]:ports"), looked up by its host
   * and first port as findForCurrentMode does; null when the key cannot be read or nothing
   * matches.
   */
  public final RowItem findByServiceKey(String key) {
    if (key == null) {
      return null;
    }
    int colon = key.lastIndexOf(':');
    if (colon <= 0) {
      return null;
    }
    String host = key.substring(0, colon);
    if (host.startsWith("[") && host.endsWith("]")) {
      host = host.substring(1, host.length() - 1);
    }
    String ports = key.substring(colon + 1);
    int comma = ports.indexOf(',');
    try {
      int port = Integer.parseInt((comma < 0) ? ports : ports.substring(0, comma));
      return findForCurrentMode(host, port);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** Returns an Array with all the active Config Entries
    * @return Array with all the active Config Entries
    */
  public final Vector getActiveEntries() {
    RowItem item = null;

    // Create a new Vector
    Vector activeEntries = new Vector(0);

    for (int i=0; i < connections.size(); i++) {
      item = (RowItem) connections.get(i);
      if (item.getStatus() == 2 ||
          item.getStatus() == 3 ||
          item.getStatus() == 1 ||
          item.getStatus() == 5) {
        activeEntries.add(item);
      }

    }

    return activeEntries;
  }


  /**
   * Delete all input and output entries.
   */
  public final void clearAll() {

    // Nothing is sent when the list is already empty.
    if (connections.size() > 0) {
      connections.clear();
      notifyChange((byte) 52, null);
    }

  }//clearAll()



  /**
   * Returns null when there is no current device.
   */
  public final String generateUniqueName(int mode) {

    String baseName = null;

    DeviceManager.getInstance();
    AbstractDevice device = DeviceManager.getCurrentDevice();
    if (device == null) {
      return baseName;
    }

    DeviceManager md = DeviceManager.getInstance();
    SystemSettings settings = md.getSystemSettings();

    String nIP = device.getAddress().getHostAddress();

    String netmask = settings.getNetmask();
    // The netmask must contain an 'X', otherwise substring throws.
    String netAddr = netmask.substring(0, netmask.indexOf('X'));

    // Extract the latest number
    String suffix = nIP.substring(nIP.lastIndexOf(".")+1, nIP.length());

    // Example: netmask prefix "239." and device IP ending ".7" give the first candidate
    // "239.7.100".
    netAddr = netAddr.concat(suffix);

    // Add a dot
    netAddr = netAddr.concat(".");

    // Minimal number allowed
    int number = 100;

    baseName = netAddr.concat(Integer.toString(number));

    boolean down = false;
    int size = netAddr.length();

    // Add sufficient numbers to generate unique name
    while (findForCurrentMode(baseName, mode) != null) {

      if (down) {
        number--;
      } else {
        number++;
      }

      // Keeps the prefix and dot, replacing only the trailing number.
      baseName = baseName.substring(0, size);
      baseName = baseName.concat(Integer.toString(number));

      // Check for maximum range
      if (number == 255) {
        down = true;
        number = 100;
      }

    }

    return baseName;
  }



  /** Get the next available ServiceID
    */
  public final short nextFreeId(short serviceKey) {

    boolean notFound = false;
    short currentId = serviceKey;
    // A key of 0 starts the search at 10.
    if (currentId == 0) {
      currentId += 10;
    }

    while (notFound == false) {
      notFound = true;

      // Compare with every element of the Vector
      Enumeration e = connections.elements();
      while (e.hasMoreElements()) {
        // Only ServiceConfig entries use an id; other entries count as 0.
        RowItem ln = (RowItem) e.nextElement();
        short listId = 0;

        if (ln instanceof ServiceConfig) {
          listId = ((ServiceConfig) ln).getPmtPid();
        }

        if (listId == currentId) {
          notFound = false;
        }

      }

      if (notFound == false) {
        // Example: start 10 with 10 and 11 in use returns 12.
        currentId++;
      }

    }

    return currentId;
  }



  /** Get the next multiplex id, from muxId on, that no ServiceConfig entry uses.
    */
  public final short nextFreeMuxId(short muxId) {
    short currentId = muxId;
    boolean used = true;

    while (used) {
      used = false;
      Enumeration e = connections.elements();
      while (e.hasMoreElements()) {
        Object ln = e.nextElement();
        if ((ln instanceof ServiceConfig) && ((ServiceConfig) ln).getMuxId() == currentId) {
          used = true;
        }
      }
      if (used) {
        currentId++;
      }
    }

    return currentId;
  }



  /** Get the first Free Port available.
    * @return Free port available
    */
  public final int nextFreePort(int inputPort)
                                throws NetException {
    boolean notFound = false;
    int currentPort = inputPort;

    while (notFound == false) {
      notFound = true;

      // Compare with every element of the Vector
      Enumeration e = connections.elements();
      while (e.hasMoreElements()) {
        // Every element must be a ServiceEntry2.
        ServiceEntry2 lnk = (ServiceEntry2) e.nextElement();
        int listPort = lnk.getPort();

        if (listPort == currentPort) {
          notFound = false;
        }

      }

      // Any candidate above 65534 throws, even if free.
      if (currentPort > 65534) {
        throw new NetException("There isn't any free valid port.");
      }

      if (notFound == false) {
        // Steps by 2, keeping the parity of inputPort: 5000 with 5000 and 5002 in use returns
        // 5004.
        currentPort += 2;
      }

    }

    return currentPort;
  }



  /** Get all the Ports (PIDs) used by a given ServiceID
    */
  public final Vector getPortsFor(short serviceId) {

    Vector currentPorts = new Vector(0);
    Object currentPort = null;

    // Compare with every element of the Vector
    Enumeration e = connections.elements();
    while (e.hasMoreElements()) {
      ServiceConfig lnk = (ServiceConfig) e.nextElement();

      // Entries with status 0 contribute no ports.
      if (serviceId != lnk.getServiceId() ||
          lnk.getStatus() == 0) {
        continue;
      }

      short[] pidList = lnk.getPids();
      for (int i=0; i<pidList.length; i++) {
        // Each PID is returned as an Integer; duplicates across services are kept.
        currentPort = new Integer(pidList[i]);
        currentPorts.add(currentPort);
      }

    }

    return currentPorts;
  }



  public final void saveConfig(String fileName) throws NetException {

    try {
      StreamingConfigExporter exporter = new StreamingConfigExporter(fileName, getConnections());
      exporter.export();
    }
    catch (NetException e) {
      // Rethrown unchanged so it is not wrapped a second time; any other exception becomes a
      // NetException.
      throw e;
    }
    catch (Exception e) {
      throw new NetException("General error saving the Streaming Services Configuration.", e);
    }
  }

  /*
   * The stream list is reached from many places under other names; these forward to the
   * methods above.
   */

  /** The live list of entries (see getConnections). */
  public final Vector getItems() {
    return getConnections();
  }

  public final Vector getServices() {
    return getConnections();
  }

  public final Vector getServiceList() {
    return getConnections();
  }

  public final Vector getStreamingServices() {
    return getConnections();
  }

  public final Vector getServiceTable() {
    return getConnections();
  }

  public final Vector getConfigs() {
    return getConnections();
  }

  public final Vector getStreamItems() {
    return getConnections();
  }

  /** The list view of the streams; every entry is a top level item. */
  public final Vector buildTree() {
    return getConnections();
  }

  public final void loadConnections(Vector newConnections) {
    setConnections(newConnections);
  }

  public final void setServices(Vector newConnections) {
    setConnections(newConnections);
  }

  public final int getStreamCount() {
    return getCount();
  }

  public final int getItemCount() {
    return getCount();
  }

  public final int getEntryCount() {
    return getCount();
  }

  public final int getServiceCount() {
    return getCount();
  }

  public final int size() {
    return getCount();
  }

  public final void addItem(RowItem newCx) {
    addConnection(newCx);
  }

  public final void add(RowItem newCx) {
    addConnection(newCx);
  }

  /** Adds a bridge input service to the list (as addConnection). */
  public final void addService(RowItem newCx) throws NetException {
    addConnection(newCx);
  }

  public final void removeItem(RowItem connect) {
    removeConnection(connect);
  }

  public final void clear() {
    clearAll();
  }

  public final void refreshServices() {
    notifyRefresh();
  }

  public final void reload() {
    notifyRefresh();
  }

  /** Entry of the current device mode with the given address and port (or id), or null. */
  public final RowItem findServiceByAddress(String ip, int port) {
    return findForCurrentMode(ip, port);
  }

  public final RowItem findService(String ip, int port) {
    return findForCurrentMode(ip, port);
  }

  public final RowItem findItemByAddress(String ip, int port) {
    return findForCurrentMode(ip, port);
  }

  public final RowItem findItem(String ip, int port) {
    return findForCurrentMode(ip, port);
  }

  public final RowItem findByAddressAndPort(String ip, int port) {
    return findForCurrentMode(ip, port);
  }

  /** First ServiceEntry with the given tag, or null. */
  public final RowItem findByTag(byte tag) {
    for (int i = 0; i < connections.size(); i++) {
      Object item = connections.get(i);
      if ((item instanceof ServiceEntry) && ((ServiceEntry) item).getTag() == tag) {
        return (RowItem) item;
      }
    }
    return null;
  }

  /** A multicast address not yet used with the given port (see generateUniqueName). */
  public final String getDefaultHost(int port) {
    return generateUniqueName(port);
  }

  public final String getAddressForPort(int port) {
    return generateUniqueName(port);
  }

  public final String getFreeAddress(int port) {
    return generateUniqueName(port);
  }

  public final String allocateAddress(int port) {
    return generateUniqueName(port);
  }

  public final String allocateIpAddress(int port) {
    return generateUniqueName(port);
  }

  public final String lookupAddress(int port) {
    return generateUniqueName(port);
  }

  public final String lookupIpAddress(int port) {
    return generateUniqueName(port);
  }

  public final String addressForPort(int port) {
    return generateUniqueName(port);
  }

  public final String findAddressByPort(int port) {
    return generateUniqueName(port);
  }

  public final String getAddress(int port) {
    return generateUniqueName(port);
  }

  /** The next PMT PID not in use, from serviceKey on (see nextFreeId). */
  public final short lookupPmtPid(short serviceKey) {
    return nextFreeId(serviceKey);
  }

  public final short allocateId(short serviceKey) {
    return nextFreeId(serviceKey);
  }

  public final Vector getPidsInUse(short serviceId) {
    return getPortsFor(serviceId);
  }

  public final void saveToFile(String fileName) throws NetException {
    saveConfig(fileName);
  }

}//class
