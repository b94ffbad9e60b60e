/*
 * Holds the streaming configuration of one service (its PID entries, descriptors, output address
 * and ports, stream type, tuner and CI slot) and converts it to and from the device's byte record.
 * An instance comes from a device record (the byte constructor), from a scanned Service and its
 * TStream, or from clone and copyFrom, and toBytes builds the record sent back. Descriptors are
 * kept only when their tag is in the shared static filteredTableIds or the fixed stream-descriptor
 * tags, and each kept tag is also recorded in enabledTypes. getLabel and checkPidConflicts return
 * a message or null, the latter checking against the PIDs in use that the DeviceManager's
 * streaming list view reports.
 */
package zenraro.application.user;

import zenraro.NetAddressUtils;
import zenraro.satdata.ElementaryStream;
import zenraro.satdata.Service;
import zenraro.satdata.TStream;
import zenraro.satdata.TuningParams;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.TextDescriptor3;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.dao.AddressRange;
import com.cytaria.polarplusmanager.dao.EntryList;
import com.cytaria.polarplusmanager.dao.ServiceTableCache;
import com.cytaria.polarplusmanager.dao.UnitValue;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServiceConfig extends BaseStream {
  /**
   * An empty array until a constructor or setter fills it; the PID helpers below loop over it and
   * dereference every element.
   */
  protected ElementaryStream[] pidEntries = new ElementaryStream[0];
  protected TuningParams source = null;
  protected int version = 0;
  protected short serviceId;
  protected short transportId;
  protected String name = "";
  protected String nameEncoding = "ISO-8859-1";
  protected String providerName = new String();
  protected String providerNameEncoding = "ISO-8859-1";
  protected short pmtPid;
  protected byte encryptionType = (byte)0;
  protected byte mode;
  protected String comment = "";
  /**
   * Both start at 8191 (0x1FFF, the largest 13-bit value); getLabel compares pcrPid with the PIDs
   * in pidEntries.
   */
  protected short audioPid = 8191;
  protected short pcrPid = 8191;
  /**
   * Only the low three bits survive a round trip through toBytes and the byte constructor, so 0 to
   * 7.
   */
  protected int tunerIndex = 0;
  protected boolean enabled2=false;
  protected String ipAddress;
  protected int addressFamily = 1; // 1 = IPv4, 2 = IPv6
  protected int port = 50000;
  protected int controlPort = 50000;
  protected byte streamType = 1; // see getStreamTypeName()
  protected DescriptorList descriptors = new DescriptorList();
  /**
   * Descriptor tags as Byte; addEnabledType keeps them unique, while setDescriptors appends
   * without that check.
   */
  protected Vector enabledTypes = new Vector(0);
  protected byte ciSlot = 0;
  /** Position of the service in the device's service list (-1 not known). */
  protected int listIndex = -1;
  /** The transport stream id, once kept apart from the id the device gave (-1 not yet). */
  protected int streamId = -1;
  /** The status the byte constructor reads (kept as the status, setRecordStatus) and the encoding of the description. */
  protected int recordStatus = 0;
  protected String descriptionEncoding = "ISO-8859-1";
  /** Hierarchy of the transport stream (terrestrial). */
  protected byte hierarchy = 0;
  /** Id of the multiplex the service is carried in (MPTS services). */
  protected short muxId = 0;
  /**
   * Category, child entries (those assigned to the group), extra flags and program number of the
   * stream, as the newer driver's streaming-service request sends them (see
   * DeviceController.createPmt).
   */
  protected byte category = 0;
  protected Vector children = new Vector(0);
  protected byte extraFlags = 0;
  protected short serviceNumber = 0;

  /**
   * Shared by all instances and filled once by the static block; getFilteredTags and
   * getFilteredTableIds hand out this same Vector, so a change made through them changes filtering
   * for every service.
   */
  protected static Vector filteredTableIds = new Vector(0);
	
  public ServiceConfig() {
  }
  
  /**
   * Parses a device record: tuner/enabled byte, address family, 4 or 16 address bytes, port and
   * control port little-endian, stream type, state byte, description length and text. The last six
   * bytes hold service id and transport id (little-endian), a mode byte and the CI slot. Fields
   * not in the record keep their initial values, and source stays null.
   */
  public ServiceConfig(byte[] buf) {
    int index = 0;

    // 1 byte TUNER + ENABLED + RESERVED
    this.tunerIndex = ((byte)(buf[index]>>(byte)5))&(byte)7;
    // The tuner comes from bits 5 to 7, where the &7 drops the sign bits an arithmetic shift
    // brings in: 0x90 is the byte -112, which shifts to -4, and -4&7 gives tuner 4. The enabled
    // flag is bit 0.
    this.enabled2 = (buf[index]&(byte)1)==(byte)1;    
    index++;
    // 1 byte addressfamily, unknown values are read as IPv4
    byte af = buf[index];
    if (af!=1&&af!=2){ 
      af = 1;
    }
    this.addressFamily = af;
    index++;
    // 4-16 bytes dstip
    String ip = new String();
    // Any family byte other than 1 or 2 was already forced to 1, so one of these two branches
    // always runs.
    if (af == 1) {
      for (int i = 0; i < 4; i++) {
        // Read from fixed offset 2, right after the two header bytes; bytes 239, 1, 2, 3 give
        // 239.1.2.3.
        int n = ByteUtils.readBits(buf, 2 + i, 0, 8);
        ip = ip.concat(Integer.toString(n));
        if (i != 3)
          ip = ip.concat(".");
      }
      index += 4;
    } else if (af == 2) {
      // Eight 16-bit groups, each in uppercase hex without zero compression, so a zero group is
      // written as 0 and no :: appears.
      for (int i = 0; i < 16; i += 2) {
        ip = ip.concat(Integer.toHexString(ByteUtils.readShort(buf,
            2 + i)&0xFFFF).toUpperCase());
        if (i != 14)
          ip = ip.concat(":");
      }
      index += 16;
    }
    this.ipAddress = ip;
    // Masking with 0xFFFF turns the signed short back into 0 to 65535: bytes 0x50 0xC3 read as
    // 0xC350, the short -15536, and give port 50000.
    port = ByteUtils.readShortLittleEndian(buf, index)&0xFFFF;
    index += 2;
    controlPort = ByteUtils.readShortLittleEndian(buf, index)&0xFFFF;
    index += 2;
    // stream type
    streamType = buf[index];
    index++;
    // The stored state byte maps 0 to 1 (stop), 1 to 3 and 2 to 2 (running), and any other value to 5.
    if (buf[index] == 0)
      recordStatus = 1;
    else if (buf[index] == 1)
      recordStatus = 3;
    else if (buf[index] == 2)
      recordStatus = 2;
    else
      recordStatus = 5;
    // The mapped value is passed to the base class through setRecordStatus, with the same action 2
    // that clone and copyFrom use.
    setRecordStatus(recordStatus, (byte) 2);
    index++;
    // The length byte is read unsigned (0 to 255); that many description bytes must follow inside
    // buf, or arraycopy throws.
    int len = buf[index]&0xFF;
    index++;
    byte[] b = new byte[len];
    System.arraycopy(buf, index, b, 0, len);
    description = TextDescriptor3.decodeText(b, (short) len);
    descriptionEncoding = TextDescriptor3.getCharsetName(b, (short) len);
    // These trailing fields are located from the end of buf, not from index, so their offsets do
    // not depend on the address or description lengths.
    serviceId = ByteUtils.readShortLittleEndian(buf,buf.length - 6);
    transportId = ByteUtils.readShortLittleEndian(buf,buf.length - 4);
    byte ntmp = buf[buf.length - 2];
    // A mode byte of 32 sets mode 17; any other value leaves mode at 0.
    if (ntmp == (byte)32)
      mode = (byte)17;

    ciSlot = buf[buf.length-1];
  }
	
  /**
   * Builds a configuration from a scanned service and its TStream. A service of type 0x90 that
   * carries an OrionDescriptor among its 0x85 descriptors gets one fixed entry built from that
   * descriptor. Any other service copies its elementary streams: all of them when isallpids is
   * true, otherwise only the selected ones.
   */
  public ServiceConfig(Service serv,TStream pmt,boolean isallpids) {
    Vector v = serv.getDescriptors((byte)0x85);
    OrionDescriptor oDesc = null;
    // When several OrionDescriptors are present, the last one found is used.
    for (int i=0;i<v.size();i++){
      BaseDescriptor baseDesc = (BaseDescriptor)v.get(i);
      if (baseDesc instanceof OrionDescriptor){
        oDesc = (OrionDescriptor)baseDesc;
      }
    }
    boolean isOrionServ = (serv.getServiceType()==(byte)0x90)&&
        oDesc!=null;   
    this.source = pmt.getTuningParams();
    this.serviceId = pmt.getServiceId();
    this.transportId = pmt.getTransportId();
    this.name = pmt.getName();
    this.nameEncoding = pmt.getNameEncoding();
    description =serv.getName();
    descriptionEncoding =serv.getNameEncoding();
    this.providerName = serv.getProviderName();
    this.providerNameEncoding = serv.getProviderNameEncoding();
    this.mode = serv.getServiceType();
    this.encryptionType = (byte) serv.getEncryptionType();
    this.recordStatus = 0;
    this.audioPid = serv.getPmtPid();
    this.pmtPid = DeviceManager.getInstance().getStreamingListView().lookupPmtPid(serv.getServiceId());
    this.listIndex = -1;
    // port still holds its initial 50000 here, because the Orion branch below sets it to 0 only
    // afterwards.
    this.ipAddress = DeviceManager.getInstance().getStreamingListView().lookupIpAddress(
        port);
    if (!isOrionServ) {
      this.pcrPid = serv.getPcrPid();
      if (isallpids) {
        // The array is sized by getPidCount, so that count must equal the number of streams
        // getElementaryStreams yields for every slot to be filled.
        pidEntries = new ElementaryStream[serv.getPidCount()];
        int idx=0;
        for (Iterator itr = serv.getElementaryStreams().iterator(); itr.hasNext();) {
          ElementaryStream entry = (ElementaryStream) itr.next();
          // Each stream is cloned and its descriptors cleared, so only descriptors with an allowed
          // tag are added back, each also recorded in enabledTypes.
          ElementaryStream es = entry.clone();
          es.clearDescriptors();
          Vector streamDescriptors = entry.getDescriptorList().getAll();
          for (int i=0;i<streamDescriptors.size();i++){
            BaseDescriptor bd = (BaseDescriptor)streamDescriptors.get(i);
            byte tag = bd.getTag();
            if (ServiceConfig.isFilteredTag(tag)||
                ServiceConfig.isStreamDescriptorTag(tag)){
              es.addDescriptor(bd);
              addEnabledType(tag);
            }
          }
          pidEntries[idx] = es;
          idx++;
        }
      } else {
        // Selected streams go through the same filter, and the result keeps their order in the
        // selected list.
        Vector selectedStreams =serv.getSelectedStreams();
        pidEntries = new ElementaryStream[selectedStreams.size()];
        for(int i=0;i<selectedStreams.size();i++){
          ElementaryStream entry = (ElementaryStream)selectedStreams.get(i);
          ElementaryStream ems = entry.clone();
          ems.clearDescriptors();
          Vector streamDescriptors = entry.getDescriptorList().getAll();
          for (int j=0;j<streamDescriptors.size();j++){
            BaseDescriptor bd = (BaseDescriptor)streamDescriptors.get(j);
            byte tag = bd.getTag();
            if (ServiceConfig.isFilteredTag(tag)||
                ServiceConfig.isStreamDescriptorTag(tag)){
              ems.addDescriptor(bd);
              addEnabledType(tag);
            }
          }    
          pidEntries[i] = ems;
        }
      }
    } else {
      this.port = 0;
      // Type 2 is shown as MPE by getStreamTypeName.
      this.streamType = 2;
      this.enabled2 =true;
      this.tunerIndex =  oDesc.getExtraFlags();
      pidEntries = new ElementaryStream[1];
      // The single entry gets the descriptor's port as its first argument and 0x90 as its second.
      ElementaryStream es = new ElementaryStream(oDesc.getPort(),(byte)0x90);
      pidEntries[0] = es;
    }
    // Service-level descriptors go through the same tag filter; addDescriptor also records each
    // kept tag in enabledTypes.
    for (Iterator itr = serv.getTableInfo().getAll().iterator(); itr.hasNext();) {
      BaseDescriptor bd = (BaseDescriptor)itr.next();
      byte tag = bd.getTag();
      if (ServiceConfig.isFilteredTag(tag)||
          ServiceConfig.isStreamDescriptorTag(tag)){
        this.addDescriptor(bd);
      }
    }
  }
  
  /**
   * Returns the array itself, so a caller's change to an element or slot changes this
   * configuration.
   */
  public final ElementaryStream[] getPidEntries(){
    return pidEntries;
  }
  
  public final void setPidEntries(ElementaryStream[] es){
    this.pidEntries = es;
  }

  /**
   * Same order as pidEntries; no entries give an empty array.
   */
  public final short[] getPids() {
    short[] shorts = new short[this.pidEntries.length];
    for (int i = 0; i < this.pidEntries.length; i++) {
      shorts[i] = this.pidEntries[i].getPid();
    }
    return shorts;
  }
  
  /**
   * Linear search returning the first entry with that PID, or null when none matches.
   */
  public final ElementaryStream getPidEntry(short pid){
	  for (int i = 0; i < pidEntries.length; i++) {
	  	if (pidEntries[i].getPid() == pid) return pidEntries[i];
	  }
	  return null;
  }
  
  /**
   * Replaces the first entry whose PID equals pid, or else appends es by copying into an array one
   * longer. A null es changes nothing. The pid argument only locates the slot, so an appended
   * entry keeps whatever PID es carries.
   */
  public final void setPidEntry(short pid,ElementaryStream es){
    if (es==null)
      return;
	for (int i = 0; i < pidEntries.length; i++) {
	  if (pidEntries[i].getPid() == pid){
	    pidEntries[i] = es;
	    return;
	  }
	}
	ElementaryStream[] nEntries = new ElementaryStream[pidEntries.length+1];
	for (int i=0;i<pidEntries.length;i++)
	  nEntries[i] = pidEntries[i];
	nEntries[nEntries.length-1] = es;
	pidEntries = nEntries;
  }

  public final Vector getPidVector() {
    Vector vector = new Vector(this.pidEntries.length);
    for (int i = 0; i < this.pidEntries.length; i++) {
      // Each PID is boxed as a Short, so a lookup in this Vector needs a Short, not an Integer.
      vector.add(new Short(this.pidEntries[i].getPid()));
    }
    return vector;
  }

  /**
   * Each PID is written in uppercase hex after a space, with commas between: PIDs 0x100 and 0x1FF
   * give " 0x100, 0x1FF". The &0xFFFF keeps a negative short from printing as eight hex digits,
   * and no PIDs give an empty string.
   */
  public String getPidSummary() {
    String abstractvalue = new String();
    for (int i = 0; i < this.pidEntries.length; i++) {
    	if (i>0)
    	  abstractvalue = abstractvalue.concat(",");
    	abstractvalue = abstractvalue.concat(" 0x"
        + Integer.toHexString(this.pidEntries[i].getPid()&0xFFFF).toUpperCase());
    }
    return abstractvalue;
  }
  
  /**
   * Returns -1 when no entry carries the PCR PID.
   */
  public final short getPcrEntryPid(){
	// Returns pcrPid itself once an entry carries it.
	for ( int i = 0; i < this.pidEntries.length; i++ ){
	  if (this.pidEntries[i].getPid() == this.pcrPid) return this.pidEntries[i].getPid();
	}
	return -1;
  }

  @Override
  public String getLabel() {
    // null means the configuration is acceptable. An MPTS may have no PIDs. Ten PIDs are accepted
    // only when one of them carries the PCR PID.
    if (this.pidEntries.length==0&&!this.isMpts()) {
      return "There isn't any PID checked in the service " + description + ".";
    } else if (this.pidEntries.length > 10
        || (this.pidEntries.length == 10 && pcrPid != getPcrEntryPid())) {
      // For example, ten entries with pcrPid 0x200 pass only if one of them is 0x200, and eleven
      // or more never pass.
      return "The service " + description
          + " exceeds the maximum number of PIDs allowed.";
    } else {
      return null;
    }
  }
  
  /**
   * The in-use list holds Integers, so each PID is boxed as an Integer to match. A PID counts once
   * when it appears exactly once in that list. With status 1, 2 or 3 the threshold is 1 instead
   * of 0.
   */
  public final String checkPidConflicts(){
	Vector gettingPids = DeviceManager.getInstance().
		getStreamingListView().getPidsInUse(getServiceId());
	if (gettingPids.size()==0)
		return null;
    boolean allowed;
    allowed = getRecordStatus()==2
        ||getRecordStatus()==1||
		getRecordStatus()==3;
   	// counter is reset for each PID and reaches at most 1, so with status 1, 2 or 3 no PID ever
   	// exceeds the threshold and the method returns null. With any other status, the first PID
   	// found exactly once returns the message.
   	short[] pids = getPids();
    for (int i = 0; i < pids.length; i++) {
      int counter = 0;        	
      int ind = gettingPids.indexOf(new Integer(pids[i]));
      if (ind!=-1&&ind==gettingPids.lastIndexOf(
          new Integer(pids[i]))){
        counter++;
      }
      if (counter>(allowed?1:0)){
        return "At least one PID of " + getDescription() + " is being "
            + "used by another service.\n";
      }
    } 
        	
    return null;
  }

  // Tuning params
  public final TuningParams getSource() {
    return this.source;
  }

  public final void setSource(TuningParams source) {
    this.source = source;
  }

  // TStream params
  public final short getServiceId() {
    return this.serviceId;
  }

  public final void setServiceId(short serviceId) {
    this.serviceId = serviceId;
  }

  public final short getTransportId() {
    return this.transportId;
  }

  public final void setTransportId(short transportId) {
    this.transportId = transportId;
  }

  public final String getName() {
    return this.name;
  }

  public final void setName(String name, String encoding) {
    this.name = name;
    this.nameEncoding = encoding;
  }

  public final String getNameEncoding() {
    return this.nameEncoding;
  }

  public final short getPmtPid() {
    return this.pmtPid;
  }

  public final void setPmtPid(short pmtPid){
    this.pmtPid = pmtPid;
  }

  public final byte getEncryptionType(){
    return this.encryptionType;
  }

  public final void setEncryptionType(byte encryptionType) {
    this.encryptionType = encryptionType;
  }

  public final int getVersion() {
    return this.version;
  }

  public final void setVersion(int version) {
    this.version = version;
  }

  // Service params
  public final byte getMode() {
    return this.mode;
  }

  public final void setMode(byte mode) {
    this.mode = mode;
  }

  public final void setComment(String comment) {
    this.comment = comment;
  }

  public final String getProviderName(){
    return providerName;
  }

  public final void setProviderName(String name,String enc) {
    providerName = name;
    providerNameEncoding = enc;
  }
  
  public final String getProviderNameEncoding(){
    return providerNameEncoding;
  }

  public final short getAudioPid() {
    return this.audioPid;
  }

  public final void setAudioPid(short audioPid) {
    this.audioPid = audioPid;
  }

  public final short getPcrPid() {
    return this.pcrPid;
  }

  public final void setPcrPid(short pcrPid) {
    this.pcrPid = pcrPid;
  }

  public final int getTunerIndex() {
    return this.tunerIndex;
  }

  public final void setTunerIndex(int tunerIndex) {
    this.tunerIndex = tunerIndex;
  }

  public final boolean isEnabled2() {
    return this.enabled2;
  }

  public final void setEnabled2(boolean isEnabled) {
    this.enabled2 = isEnabled;
  }

  public final String getIpAddress() {
    return this.ipAddress;
  }

  /**
   * Resolves ipAddress with InetAddress.getByName; any exception yields null, which
   * createAddressEntryList passes on into its AddressRange.
   */
  public final InetAddress getInetAddress() {
    InetAddress inetAddress = null;
    try {
      inetAddress = InetAddress.getByName(this.ipAddress);
    } catch (Exception e) {
      ;
    }
    return inetAddress;
  }

  public final void setIpAddress(String ipAdress) {
    this.ipAddress = ipAdress;
  }

  /**
   * Checks the address as multicast for its family; a family other than 1 or 2 gives false.
   */
  public final boolean isValidAddress(){
	boolean ok = false;
	switch(addressFamily){
	  case 1:{
		ok = NetAddressUtils.isValidMulticast(ipAddress);
	  }break;
	  case 2:{
		ok = NetAddressUtils.isIpv6Multicast(ipAddress);
	  }break;
	}
	return ok;
  }
  
  public final int getAddressFamily() {
    return this.addressFamily;
  }

  public final void setAddressFamily(int addressFamily) {
    this.addressFamily = addressFamily;
  }
  
  public final int getPort() {
    return this.port;
  }

  public final void setPort(int port) {
    this.port = port;
  }
  
  public final int getControlPort() {
    return this.controlPort;
  }

  public final void setControlPort(int controlPort) {
    this.controlPort = controlPort;
  }

  public final byte getStreamType() {
    return this.streamType;
   }
  /**
   * Any stream type outside 0, 1, 2, 3, 4 and 8 gives "--".
   */
  public final String getStreamTypeName() {
    String s = "--";
    if (streamType == 1) {
      s = "SPTS - RTP";
    } else if (streamType == 0) {
      s = "SPTS - UDP";
    } else if (streamType == 3) {
      s = "MPTS - UDP";
    } else if (streamType == 4) {
      s = "MPTS - RTP";
    } else if (streamType == 2) {
      s = "MPE";
    } else if (streamType == 8) {
        s = "IPDC";
    }  
    return s;
  }
  public final void setStreamType(byte p) {
    this.streamType = p;
  }
  
  /**
   * Inverse of getStreamTypeName. Any other text, "--" included, sets type 0, so a type outside
   * the six known values turns into 0 when set again from its name.
   */
  public final void setStreamTypeName(String p) {
    if (p.equals("SPTS - RTP")) {
      this.streamType = 1;
    } else if (p.equals("SPTS - UDP")) {
      this.streamType = 0;
    } else if (p.equals("MPE")) {
      this.streamType = 2;
    } else if (p.equals("MPTS - UDP")) {
      this.streamType = 3;
    } else if (p.equals("MPTS - RTP")) {
      this.streamType = 4;
    } else if (p.equals("IPDC")) {
      this.streamType = 8;
    } else {
      this.streamType = 0;
    }
  }
  
  /**
   * getLabel lets these two types have no PIDs.
   */
  public final boolean isMpts(){
    return (this.streamType == 3||
        this.streamType == 4);
  }
  
  public final DescriptorList getDescriptors() {
    return this.descriptors;
  }
  
  /**
   * The list is kept by reference, and its tags are appended to enabledTypes without clearing and
   * without a duplicate check, so earlier types stay.
   */
  public final void setDescriptors(DescriptorList descriptors) {
    this.descriptors = descriptors;
    this.enabledTypes.addAll(descriptors.getTags());
  }
  
  public final Vector getEnabledTypes() {
    return enabledTypes;
  }

  /**
   * A copy is kept, so later changes to types do not reach this object.
   */
  public final void setEnabledTypes(Vector types) {
    // Emptying the old Vector first leaves any reference obtained earlier from getEnabledTypes
    // empty rather than holding the old types.
    this.enabledTypes.clear();
    this.enabledTypes = new Vector(types);
  }

  public final void addEnabledType(byte tag) {
    // Byte compares by value, so contains finds an equal tag held in another Byte instance.
    if (!this.enabledTypes.contains(new Byte(tag)))
      this.enabledTypes.add(new Byte(tag));
  }
  
  public final void addDescriptor(BaseDescriptor descriptor) {
    if (descriptor != null) {
      this.descriptors.addDescriptor(descriptor);
      addEnabledType(descriptor.getTag());
    }
  }
  
  public final boolean hasDescriptor(byte tagId) {
    if (this.descriptors.find(tagId) != null)
      return true;
    else
      return false;
  }
  
  /**
   * Refills the same Vector in place, so references from getEnabledTypes see the new content;
   * every element of types must be a Byte, or the cast throws.
   */
  public final void loadEnabledTypes(Vector types) {
    this.enabledTypes.clear();
    for (Enumeration enumeration = types.elements(); enumeration.hasMoreElements();) {
      this.enabledTypes.add(new Byte(((Byte) (enumeration.nextElement()))
          .byteValue()));
    }

  }
  
  /**
   * Service-level matches come first, then each PID entry's matches in pidEntries order; no match
   * gives an empty Vector, never null.
   */
  public final Vector getDescriptorsByTag(byte tagid) {
    Vector result = new Vector(0);
    Vector matches;
    if (((matches = this.descriptors.findAll(tagid)).size()) > 0) {
      result.addAll(matches);
    }
    for (int i = 0; i < this.pidEntries.length; i++) {
      if (((matches = this.pidEntries[i].getDescriptorList().findAll(tagid)).size()) > 0) {
        result.addAll(matches);
      }
    }
    return result;
  }

  @Override
  public final byte getSlot() {
    return this.ciSlot;
  }

  @Override
  public final String getSlotName() {
    // 1 and 2 each name one slot and 3 names both; 0 and any other value give an empty name.
    switch (this.ciSlot) {
      case 0:
        return "";
      case 1:
        return "SLOT-B";
      case 2:
        return "SLOT-A";
      case 3:
        return "SLOT-A/SLOT-B";
      default:
        break;
    }
    return "";
  }
  
  @Override
  public final void setSlot(byte slot) {
    this.ciSlot = slot;
  }

  public static boolean isFilteredTag(byte tag) {
    return filteredTableIds.contains(new Byte(tag));
  }
  
  public static Vector getFilteredTags(){
    return filteredTableIds;
  }
  
  /**
   * A new Vector is built on each call, so a caller may change it without affecting
   * isStreamDescriptorTag.
   */
  public static Vector getStreamDescriptorTags(){
	Vector v = new Vector(0);
	v.add(new Byte((byte)2));
	v.add(new Byte((byte)3));
	v.add(new Byte((byte)10));
	v.add(new Byte((byte)27));
	v.add(new Byte((byte)28));
	return v; 
  }

  public static boolean isStreamDescriptorTag(byte tag){
    return (getStreamDescriptorTags().contains(new Byte(tag)));
  }
  
  /**
   * Builds the record: tuner/enabled byte, address family, 4 or 16 address bytes, port and control
   * port little-endian, stream type, description length byte and the encoded description. That
   * gives 8 bytes plus the address plus the description.
   */
  public final byte[] toBytes() {
    boolean isIpv4 = true;
    int byteLength = 4;
    if (addressFamily == 2){
      isIpv4 = false;
      byteLength = 16;
    }
    short descLen = TextDescriptor3.getEncodedLength(description,descriptionEncoding);
    byte[] buf = new byte[8+byteLength+descLen];
    int index = 0;
    // 1 byte TUNER + ENABLED + RESERVED
    byte tuneByte = (byte)0;
    if (this.tunerIndex!=0){
      // Bit 4 is set whenever a tuner is chosen, and the tuner sits in bits 5 to 7. For tuner 3,
      // (6&14)+1 = 7, shifted to 0x70, and with enabled2 the byte becomes 0x71.
      tuneByte = (byte)((((this.tunerIndex<<1)&14)+1)<<4&0xF0);
    }
    if (this.enabled2) {
      tuneByte |= (byte)1;
    }
    buf[index] = tuneByte;
    index++;
    // 1 byte addressfamily
    buf[index] = (byte)addressFamily;
    index++;
   
    if (isIpv4){
      // ipAddress must have exactly four decimal parts, and only each part's low 8 bits are
      // written; fewer or more parts shift every later field.
      StringTokenizer st = new StringTokenizer(ipAddress,".");
      while (st.hasMoreTokens()) {
        buf[index++] = (byte)(Integer.parseInt(st.nextToken())&0xFF);
      }
    }else{
      // Groups after a "::" are written at the end of the 16 bytes; the groups in between stay zero.
      int end = index + 16;
      int gap = ipAddress.indexOf("::");
      // Without :: all eight groups are expected, while a leading :: leaves this head part empty.
      StringTokenizer st = new StringTokenizer(gap == -1 ? ipAddress : ipAddress.substring(0, gap),":");
      while (st.hasMoreTokens()){
        ByteUtils.putShort(buf, index, (short)Integer.parseInt(st.nextToken(),16));
        index += 2;
      }
      if (gap != -1) {
        st = new StringTokenizer(ipAddress.substring(gap + 2),":");
        // For FF02::1 the head writes 0xFF02 into the first two address bytes. The tail has one
        // group, so index moves to end - 2 and writes 0x0001 there, and the six groups between
        // stay zero.
        index = end - 2 * st.countTokens();
        while (st.hasMoreTokens()){
          ByteUtils.putShort(buf, index, (short)Integer.parseInt(st.nextToken(),16));
          index += 2;
        }
      }
    }
    // The cast keeps the low 16 bits, so port 50000 is written as 0x50 then 0xC3.
    ByteUtils.putShortLittleEndian(buf, index, (short)port);
    index += 2;
    ByteUtils.putShortLittleEndian(buf, index, (short)controlPort);
    index += 2;
    buf[index] = streamType;
    index++;
    // Only the low byte of the length is written, so the description must encode to at most 255
    // bytes to be read back whole.
    buf[index] = (byte)(descLen&0xFF);
    index++;
    byte[] descb = TextDescriptor3.encodeText(description,descriptionEncoding);
    System.arraycopy(descb,0,buf,index,descLen);
    return buf;
  }

  @Override
  public ServiceConfig clone() {
    // Copies through setters. PID entries and the descriptor list are cloned, tuning params are
    // rebuilt with new TuningParams(source), and enabledTypes is copied into a new Vector. Members
    // not passed here, such as listIndex, hierarchy, muxId, category, children and serviceNumber,
    // keep their initial values in the copy.
    ServiceConfig sc = new ServiceConfig();
    sc.setDescription(description,descriptionEncoding);
    sc.setProviderName(providerName,providerNameEncoding);
    sc.setMode(mode);
    sc.setComment(comment);
    sc.setEncapsulated(encapsulated);
    ElementaryStream[] copyPids = new ElementaryStream[pidEntries.length];
    for (int i=0;i<pidEntries.length;i++)
      copyPids[i] = pidEntries[i].clone();
    sc.setPidEntries(copyPids);
    if (source!=null)
      sc.setSource(new TuningParams(source));
    sc.setServiceId(serviceId);
    // getStreamId falls back to serviceId, so the copy always gets an explicit stream id, and a
    // later setServiceId on the copy no longer moves its stream id.
    sc.setStreamId(getStreamId());
    sc.setName(name,nameEncoding);
    sc.setTransportId(transportId);
    sc.setEncryptionType(encryptionType);
    sc.setVersion(version);
    sc.setRecordStatus(recordStatus, (byte)2);
    sc.setAudioPid(audioPid);
    sc.setPcrPid(pcrPid);
    sc.setPmtPid(pmtPid);
    sc.setIpAddress(ipAddress);
    sc.setAddressFamily(addressFamily);
    sc.setControlPort(controlPort);
    sc.setPort(port);
    sc.setStreamType(streamType);
    sc.setTunerIndex(tunerIndex);
    sc.setEnabled2(enabled2);
    sc.setDescriptors(descriptors.clone());
    // Runs after setDescriptors, which appended the cloned list's tags, and resets enabledTypes to
    // exactly the original's.
    sc.loadEnabledTypes(new Vector(enabledTypes));
    sc.setSlot(ciSlot);
    return sc;
  }

  /**
   * Unlike clone(), this shares the other service's PID array, tuning params and descriptor list instead
   * of copying them.
   */
  public void copyFrom(ServiceConfig other) {
    setDescription(other.getDescription(),other.getDescriptionEncoding());
    setProviderName(other.getProviderName(),other.getProviderNameEncoding());
    setMode(other.getMode());
    setPidEntries(other.getPidEntries());
    setSource(other.getSource());
    setServiceId(other.getServiceId());
    setStreamId(other.getStreamId());
    setName(other.getName(),other.getNameEncoding());
    setTransportId(other.getTransportId());
    setEncryptionType(other.getEncryptionType());
    setVersion(other.getVersion());
    setRecordStatus(other.getRecordStatus(),(byte)2);
    setAudioPid(other.getAudioPid());
    setPcrPid(other.getPcrPid());
    setPmtPid(other.getPmtPid());
    setIpAddress(other.getIpAddress());
    setAddressFamily(other.getAddressFamily());
    setControlPort(other.getControlPort());
    setPort(other.getPort());
    setStreamType(other.getStreamType());
    setTunerIndex(other.getTunerIndex());
    // The base class's enabled flag is copied here, which clone does not do.
    setEnabled(other.isEnabled());
    setEnabled2(other.isEnabled2());
    setDescriptors(other.getDescriptors());
    // Must stay after setDescriptors, which appended the other's descriptor tags; this replaces
    // them with the other's exact list.
    loadEnabledTypes(other.getEnabledTypes());
    setSlot(other.getSlot());
  }    
  
  /*
   * Other names the dialogs, the driver and the importers use for the members above.
   */

  /** The status (StreamChannel) under the name the byte constructor, clone and copyFrom give it. */
  public final int getRecordStatus() {
    return getStatus();
  }

  /**
   * action is passed on to setStatus unchanged; each call in this class passes 2.
   */
  public final void setRecordStatus(int status, byte action) {
    setStatus(status, action);
  }

  public final String getDescriptionEncoding() {
    return descriptionEncoding;
  }

  /** The name of the service is its description, the text of its record (see toBytes). */
  @Override
  public String getServiceName() {
    return description;
  }

  @Override
  public void setServiceName(String name, String encoding) {
    description = name;
    descriptionEncoding = encoding;
  }

  @Override
  public String getNameCharset() {
    return descriptionEncoding;
  }

  /** A change not yet sent marks the row enabled, which Start reads to send it again (StartServiceAction.execute). */
  @Override
  public void setModified(boolean modified) {
    super.setModified(modified);
    setEnabled(modified);
  }

  /** The stream's status by its name (getStatusName), as a read-back row takes it (OrionReceiver.getServices). */
  public final String getComment() {
    return getStatusName();
  }

  /** The network of the service's transport stream is kept as its transport id. */
  public final short getNetworkId() {
    return transportId;
  }

  public final void setNetworkId(short id) {
    transportId = id;
  }

  /** The network's name is the name the exporter writes as NetworkName (getName). */
  public final String getNetworkName() {
    return this.name;
  }

  public final void setNetworkName(String name, String encoding) {
    this.name = name;
    this.nameEncoding = encoding;
  }

  public final String getNetworkNameEncoding() {
    return this.nameEncoding;
  }

  public final short getMuxId() {
    return muxId;
  }

  public final void setMuxId(short id) {
    muxId = id;
  }

  public final byte getHierarchy() {
    return hierarchy;
  }

  public final void setHierarchy(byte h) {
    hierarchy = h;
  }

  /**
   * The id of the service's transport stream: the service id, until the device gives the service
   * an id of its own there (createPmt, createStructures, a read-back); from then on it is kept
   * apart (setStreamId).
   */
  public final short getStreamId() {
    // setStreamId masks to 0 to 65535, so once set, streamId is never negative.
    // setStreamId((short)-1) stores 65535, and this then returns -1 without falling back to
    // serviceId.
    return (streamId < 0) ? serviceId : (short) streamId;
  }

  public final void setStreamId(short id) {
    streamId = id & 0xFFFF;
  }

  public final short getTransportStreamId() {
    return getStreamId();
  }

  public final void setTransportStreamId(short id) {
    // Writes serviceId, not streamId, so it changes getStreamId only while no stream id has been
    // set.
    serviceId = id;
  }

  /** The key the source transport stream keeps this service under (its program id). */
  public final int getFrequency() {
    return pmtPid;
  }

  /** Tuning of the source transport stream. */
  public final int getSymbolRate() {
    // source must be set first. The default and byte constructors leave it null, and then this
    // throws.
    return source.getSymbolRate();
  }

  public final byte getModulation() {
    return source.getModulation();
  }

  /** The service type (mode) decides the output type. */
  public final byte getOutputType() {
    return mode;
  }

  /**
   * The CI slot association (ciSlot) as the streaming-service request carries it: the byte after
   * the mode (createPmt; the flow spec's mode in createStructures), which the device gives back
   * as the last byte of the record (see the byte constructor).
   */
  public final byte getOutputMode() {
    return ciSlot;
  }

  public final void setOutputMode(byte m) {
    ciSlot = m;
  }

  public final byte getCategory() {
    return category;
  }

  /**
   * Get a vector of child entries (those currently assigned to the group)
   * 
   * @return vector containing child elements (Service Entries)
   */
  public final Vector getChildren() {
    return children;
  }

  public final short getServiceNumber() {
    return serviceNumber;
  }

  public final byte getExtraFlags() {
    return extraFlags;
  }

  public final void setStreamingType(byte type) {
    setStreamType(type);
  }

  public final void setTsType(byte type) {
    setStreamType(type);
  }

  public final boolean isMultiplexed() {
    return isMpts();
  }

  public final int getIpVersion() {
    return addressFamily;
  }

  public final boolean isIpAddressValid() {
    return isValidAddress();
  }

  /** The slot association is the CI slot (see getSlot). */
  public final byte getSlotAssociation() {
    return ciSlot;
  }

  public final void setSlotAssociation(byte slot) {
    ciSlot = slot;
  }

  public final void setAssociation(byte slot) {
    ciSlot = slot;
  }

  public final byte getSlotMode() {
    return ciSlot;
  }

  public final void setSlotMode(byte slot) {
    ciSlot = slot;
  }

  public final Vector getPidList() {
    return getPidVector();
  }

  public final Vector getPidValues() {
    return getPidVector();
  }

  public String formatPids() {
    return getPidSummary();
  }

  public final ElementaryStream[] getComponents() {
    return getPidEntries();
  }

  public final void setComponents(ElementaryStream[] es) {
    setPidEntries(es);
  }

  public final ElementaryStream[] getElementaryStreams() {
    return getPidEntries();
  }

  public final ElementaryStream findPid(short pid) {
    return getPidEntry(pid);
  }

  public final void setPid(short pid, ElementaryStream es) {
    setPidEntry(pid, es);
  }

  public final DescriptorList getDescriptorList() {
    return getDescriptors();
  }

  public final Vector findDescriptors(byte tag) {
    return getDescriptorsByTag(tag);
  }

  /** Why the service cannot run with the others, or null (see checkPidConflicts). */
  public final String getCompatibilityMessage() {
    return checkPidConflicts();
  }

  /** The record sent to the device (see toBytes). */
  public byte[] getPayload() {
    return toBytes();
  }

  public static Vector getFilteredTableIds() {
    return filteredTableIds;
  }

  public static boolean isFilteredTableId(byte id) {
    return filteredTableIds.contains(new Byte(id));
  }

  /** The key of the service in the multiplexer (see createAddressEntryList). */
  public final EntryList buildDaoQuery() {
    return createAddressEntryList();
  }

  public static EntryList createServiceDao() {
    return createUnitEntryList();
  }

  public final static String[] slotLabels = {"0", "1", "2", "3",
      "4", "5", "6"};
    
  /**
   * A query list with one newly built UnitValue entry.
   */
  public static EntryList createUnitEntryList(){
    EntryList gw = new EntryList();
    UnitValue uv = new UnitValue();
    gw.addEntry(uv);
    return gw;
  }
  
  /**
   * Keys the service by its resolved address and port; getInetAddress may give null when ipAddress
   * does not resolve.
   */
  public final EntryList createAddressEntryList(){
    EntryList gw = new EntryList(new ServiceTableCache());
    AddressRange ar = new AddressRange(getInetAddress(),getPort());
    // UDP streams use socket type 1, RTP streams socket type 2
    switch(streamType){
      case 0:{
        ar.setMode((byte)1);
      }break;
      case 1:{
        ar.setMode((byte)2);
      }break;
      case 3:{
        ar.setMode((byte)1);
      }break;
      case 4:{
        ar.setMode((byte)2);
      }break;
      // Other types, MPE and IPDC included, leave the AddressRange mode as constructed.
      default:{
      }break;
    }
    gw.addEntry(ar);
    return gw;
  }

  static {
    // Filled once when the class loads, so the tags are in place before any constructor filters
    // descriptors.
    filteredTableIds.add(new Byte((byte) 0x1D));
    filteredTableIds.add(new Byte((byte) 0x1E));
    filteredTableIds.add(new Byte((byte) 0x1F));
    filteredTableIds.add(new Byte((byte) 0x6A));
    filteredTableIds.add(new Byte((byte) 0x7B));
    filteredTableIds.add(new Byte((byte) 0x05));
  }

  /** Output carried encapsulated (MPE) rather than as plain TS, as the Orion MPE flow sets. */
  private boolean encapsulated;

  /**
   * False until setEncapsulated is called; clone carries it over, while copyFrom does not.
   */
  public final boolean isEncapsulated() {
    return encapsulated;
  }

  public final void setEncapsulated(boolean value) {
    encapsulated = value;
  }
}
