/*
 * Holds one network's identity (id, name, name charset, type and broadcaster id), its multilingual
 * names, tuning linkage, platforms and transport streams, and can build that state from a parsed
 * PagedSection. Transport streams live in a Hashtable keyed by a ShortPair of each stream's
 * getStreamId and getStatus values. addTransportStream stamps the network's id and name onto a
 * stream, and for network types 1, 2 and 12 onto each of its services, before storing it. Lookups
 * either match that key exactly or scan the keys for a matching first value.
 */
package zenraro.satdata;

import zenraro.tables.PagedSection;
import zenraro.tables.ServiceEntry;
import zenraro.tables.ShortPair;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.CharsetString;
import zenraro.tables.descriptor.ExtendedEsDescriptor;
import zenraro.tables.descriptor.MultilingualNameDescriptor;
import zenraro.tables.descriptor.NamedDescriptor;
import zenraro.tables.descriptor.SatelliteDeliveryDescriptor;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class Network {

  /**
   * Signed short: getFieldValue and toString mask it to 0..65535, while getUniqueName prints the
   * signed value.
   */
  private short networkId;
  private String networkName;
  private String networkNameCharset;
  private int broadcasterId;
  private int networkType;
  /**
   * Field names getFieldValue accepts, returned by getFieldNames.
   */
  private static String fieldNames[] = {"NetworkId", "NetworkName", "NetworkNameCharset", "NetworkType", "BroadcasterId"};
  /**
   * Filled by the section constructor from the first tag 91 descriptor, storing each entry's name,
   * value and charset.
   */
  private DualStringMap descriptors = new DualStringMap();
  /**
   * Null until setLinkage runs or the section constructor finds a tag 67 descriptor, so getLinkage
   * may return null.
   */
  private TuningParams linkage;
  /**
   * Maps an Integer index to a TablePair, filled by addPlatform.
   */
  private Hashtable platforms;
  /**
   * Maps a ShortPair of stream id and getStatus value to a TStream; putting an equal key replaces
   * the stream held under it.
   */
  private Hashtable transportStreams;
  /**
   * Every constructor sets this to false; only setPlaceholder changes it.
   */
  private boolean isPlaceholder;

  /**
   * Defaults are id 0, name Unknown in ISO-8859-1, type -1, broadcaster 0 and no linkage.
   */
  public Network() {
    Vector descriptors = new Vector(0);
    platforms = new Hashtable(6);
    transportStreams = new Hashtable();
    isPlaceholder = false;
    networkId = (short) 0;
    networkName = new String("Unknown");
    networkNameCharset = new String("ISO-8859-1");
    networkType = -1;
    broadcasterId = 0;
  }

  /**
   * Takes the caller's name and charset as given, without the Unknown defaults; broadcaster id
   * starts at 0.
   */
  public Network(short networkId, String networkName, String networkNameCharset, int networkType) {
    Vector descriptors = new Vector(0);
    platforms = new Hashtable(6);
    transportStreams = new Hashtable();
    isPlaceholder = false;
    this.networkId = networkId;
    this.networkName = networkName;
    this.networkNameCharset = networkNameCharset;
    this.networkType = networkType;
    broadcasterId = 0;
  }

  /**
   * Network id comes from the section's table id extension, and type starts at 0, unlike the -1 of
   * the no-argument constructor. Only the first tag 64 descriptor supplies name and charset;
   * without one, the Unknown and ISO-8859-1 defaults apply. The casts assume the descriptors under
   * tags 64, 91 and 67 are of the classes named here.
   */
  public Network(PagedSection section) {
    Vector descriptors = new Vector(0);
    platforms = new Hashtable(6);
    transportStreams = new Hashtable();
    isPlaceholder = false;
    networkId = section.getOptionalTableIdExtension();
    networkType = 0;
    NamedDescriptor ndDescriptor;
    if ((ndDescriptor = (NamedDescriptor) section.getDescriptors().findFirst((byte)64))!=null) {
      networkName = (ndDescriptor.getName());
      networkNameCharset = (ndDescriptor.getLabel());
    }
    else {
      networkName = "Unknown";
      networkNameCharset = "ISO-8859-1";
    }
    MultilingualNameDescriptor mndDescriptor;
    // Every entry of the first tag 91 descriptor is put into descriptors, in list order.
    if ((mndDescriptor = (MultilingualNameDescriptor) section.getDescriptors().findFirst((byte)91))!=null) {
      Vector cs = mndDescriptor.getEntries();
      for (Iterator it = cs.iterator(); it.hasNext();) {
        CharsetString charsetString = (CharsetString) it.next();
        this.descriptors.put(charsetString.getName(), charsetString.getValue(), charsetString.getCharset());
      }
    }
    ServiceEntry serviceEntry;
    SatelliteDeliveryDescriptor sdDescriptor;
    // Linkage comes only from the first service entry. When the section has no services, or that
    // service lacks a tag 67 descriptor, linkage stays null. The count test runs first, so get(0)
    // is never reached on an empty list.
    if (section.getServiceCount()>0 && (sdDescriptor = (SatelliteDeliveryDescriptor)(serviceEntry = (ServiceEntry)section.getServices().get(0)).getDescriptors().findFirst((byte)67))!=null) {
      linkage = sdDescriptor.toSatelliteInfo();
    }
    Vector extendedEsDescriptors = section.getDescriptors().findAll((byte)74);
    Vector netExtEsDescriptors = new Vector(0);
    Iterator it = extendedEsDescriptors.iterator();
    while (it.hasNext()) {
      ExtendedEsDescriptor eedesc = (ExtendedEsDescriptor)((BaseDescriptor)it.next());
      if (eedesc.getStreamType()==11) {
        netExtEsDescriptors.add(eedesc);
      }
    }
    int size = netExtEsDescriptors.size();
  }

  public final short getNetworkId() {
    return networkId;
  }

  public final void setNetworkId(short networkId) {
    this.networkId = networkId;
  }

  /**
   * Joins the name and the signed decimal id: Alpha with id 4097 gives Alpha4097, and id
   * (short)0x8001 gives Alpha-32767.
   */
  public final String getUniqueName() {
    return networkName + networkId;
  }

  public final String getNetworkName() {
    return networkName;
  }

  public final void setNameAndCharset(String networkName, String networkNameCharset) {
    this.networkName = networkName;
    this.networkNameCharset = networkNameCharset;
  }

  public final String getNetworkNameCharset() {
    return networkNameCharset;
  }

  public final int getNetworkType() {
    return networkType;
  }

  public final void setNetworkType(int networkType) {
    this.networkType = networkType;
  }

  public final int getBroadcasterId() {
    return broadcasterId;
  }

  public final void setBroadcasterId(int broadcasterId) {
    this.broadcasterId = broadcasterId;
  }

  /** The version a service found on this network takes: the id of its broadcaster. */
  public final int getVersion() {
    return broadcasterId;
  }

  public final DualStringMap getDescriptors() {
    return descriptors;
  }

  public final TuningParams getLinkage() {
    return linkage;
  }

  /**
   * When linkage already exists it is updated in place through copyFrom, so an object obtained
   * earlier from getLinkage sees the new values. Otherwise a new TuningParams is built from the
   * argument instead of storing the argument itself.
   */
  public final void setLinkage(TuningParams linkage) {
    if (this.linkage != null) {
      this.linkage.copyFrom(linkage);
    }
    else {
      this.linkage = new TuningParams(linkage);
    }
  }

  public final Hashtable getPlatforms() {
    return platforms;
  }

  /**
   * Platforms are keyed by table pair index, so a second pair with the same index replaces the
   * first.
   */
  public final void addPlatform(TablePair tablePair) {
    platforms.put(new Integer(tablePair.getIndex()), tablePair);
  }

  /**
   * Copies the keys into a new Vector and sorts it, so the enumeration follows key order and is
   * unaffected by later changes to the map. Sorting needs ShortPair keys to be Comparable, or
   * Collections.sort throws ClassCastException.
   */
  public final Enumeration getTransportStreamKeys() {
    Vector keys;
    Collections.sort(keys = new Vector(transportStreams.keySet()));
    return keys.elements();
  }

  /**
   * Hashtable order, not the sorted key order of getTransportStreamKeys.
   */
  public final Enumeration getTransportStreams() {
    return transportStreams.elements();
  }

  public final int getTransportStreamCount() {
    return transportStreams.size();
  }

  /**
   * The live table, so entries put through it skip the stamping that addTransportStream does.
   */
  public final Hashtable getTransportStreamMap() {
    return transportStreams;
  }

  /**
   * Scans the keys and returns the stream for the first key whose first value equals the id, or
   * null if none does. When several streams share the id, which one is returned depends on
   * Hashtable iteration order.
   */
  public final TStream findTransportStreamById(short transportStreamId) {
    ShortPair key;
    Iterator iterator = transportStreams.keySet().iterator();
    do {
      if (!(iterator.hasNext()))
        return null;
    } while ((key = (ShortPair) iterator.next()).getMajor() != transportStreamId);
    return (TStream) transportStreams.get(key);
  }

  /**
   * With -2 this is the same scan as findTransportStreamById; any other value needs an exact match
   * on both parts of the key.
   */
  public final TStream findTransportStream(short transportStreamId, short originalNetworkId) {
    // -2 matches any original network id
    if (originalNetworkId == -2) {
      ShortPair key;
      Iterator iterator = transportStreams.keySet().iterator();
      do {
        if (!(iterator.hasNext()))
        return null;
      } while ((key = (ShortPair) iterator.next()).getMajor() != transportStreamId);
      return (TStream) transportStreams.get(key);
    }
    else {
      return (TStream) transportStreams.get(new ShortPair(transportStreamId, originalNetworkId));
    }
  }

  /**
   * The key comes from the stream's id and getStatus value. The stream gets the network id through
   * setTransportId, plus the network name and charset. For network types 1, 2 and 12, each entry
   * from getAllEntries must be a Service and also gets the network id and name. A stream with the
   * same key replaces the one held.
   */
  public final void addTransportStream(TStream transportStream) {
    short transportStreamId = transportStream.getStreamId();
    short originalNetworkId = transportStream.getStatus();
    transportStream.setTransportId(networkId);
    transportStream.setNameAndEncoding(networkName, networkNameCharset);
    if (getNetworkType() == 2 || getNetworkType() == 12 || getNetworkType() == 1) {
      TStream ts = null;
      for (Enumeration e = transportStream.getAllEntries().elements(); e.hasMoreElements();) {
        Service service = (Service) e.nextElement();
        service.setTransportStreamId(networkId);
        service.setNetworkName(networkName,networkNameCharset);
      }
    }
    transportStreams.put(new ShortPair(transportStreamId, originalNetworkId), (Object) (transportStream));
  }

  /**
   * Rebuilds the key from the stream's current id and getStatus value, so if those changed since
   * the stream was added nothing is removed; a missing key is ignored.
   */
  public final void removeTransportStream(TStream transportStream) {
    short transportStreamId = transportStream.getStreamId();
    short originalNetworkId = transportStream.getStatus();
    transportStreams.remove(new ShortPair(transportStreamId, originalNetworkId));
  }

  public final void clearTransportStreams() {
    transportStreams.clear();
  }

  public static String[] getFieldNames() {
    return fieldNames;
  }

  public final boolean isPlaceholder() {
    return isPlaceholder;
  }

  public final void setPlaceholder(boolean isPlaceholder) {
    this.isPlaceholder = isPlaceholder;
  }

  /**
   * Sums each stream's countEntries for code 17; with no streams the total is 0.
   */
  public final int getTotalLength() {
    int totalLength = 0;
    for (Enumeration e = transportStreams.elements(); e.hasMoreElements();) {
      TStream transportStream = (TStream) e.nextElement();
      totalLength += transportStream.countEntries((byte)17);
    }
    return totalLength;
  }

  /**
   * Id is masked to 0..65535, while type and broadcaster id print signed. An unrecognised name
   * returns an empty string, and a null name throws NullPointerException.
   */
  public final String getFieldValue(String fieldName) {
    String fieldValue = new String();
    if (fieldName.equals("NetworkId")) fieldValue = Integer.toString(networkId & 0xFFFF);
    else
    if (fieldName.equals("NetworkName")) fieldValue = networkName;
    else
    if (fieldName.equals("NetworkNameCharset")) fieldValue = networkNameCharset;
    else
    if (fieldName.equals("NetworkType")) fieldValue = Integer.toString(networkType);
    else
    if (fieldName.equals("BroadcasterId")) fieldValue = Integer.toString(broadcasterId);
    return fieldValue;
  }

  @Override
  public final String toString() {
    // Adds the masked hex id unless the name is exactly All Networks ..., so Alpha with id 0x1F
    // gives Alpha (0x1F) and id (short)0x8000 gives (0x8000).
    String networkDisplayedName = "" + networkName;
    if (!(networkName.equals("All Networks ..."))) {
      networkDisplayedName += " (0x" + (Integer.toHexString(networkId & 0xFFFF)).toUpperCase() + ")";
    }
    return networkDisplayedName;
  }


  // Other names callers use for the name, charset and stream keys.
  public final String getName() {
    return getNetworkName();
  }

  public final String getNameEncoding() {
    return getNetworkNameCharset();
  }

  /** An Enumeration of StreamKey (the ShortPair keys of the transport streams). */
  public final Enumeration getStreamKeys() {
    return getTransportStreamKeys();
  }

  /** The transport streams as a Vector. */
  public final Vector getStreamList() {
    // A new Vector holding the streams in Hashtable order; adding to or removing from it does not
    // change the network.
    return new Vector(getTransportStreamMap().values());
  }
}
