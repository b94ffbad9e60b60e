/*
 * Models one elementary stream: its id, a signed-byte stream type code, conditional-access
 * components and a descriptor list, and derives labels and audio or video classification from
 * them. streamTypeName maps a code to a label, setTypeFromName maps a label back, and
 * getStreamTypeNames lists the labels offered for choosing a type. The Attribute constructor fills
 * the object from parsed table data: CaDescriptor components from tag 9 descriptors, a platform id
 * from a tag 102 descriptor with code 0x0b, and a registration type from a tag 82 descriptor.
 * isAudio, isVideo and describe all read the descriptor list, so they follow whatever list was
 * last set or added to.
 */
package zenraro.satdata;

import zenraro.tables.Attribute;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ComponentTagDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.DataDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.RegistrationDescriptor;
import com.cytaria.polarcommons.ByteUtils;

import java.util.Iterator;
import java.util.Vector;

public final class ElementaryStream {

  /**
   * Returned as the PID by getPid; getIdString and getFieldValue read it as unsigned 0..65535.
   */
  private short id;
  /**
   * Signed byte, so codes 0x80 to 0xFF are held as -128 to -1; for example 0xF0 is held as -16,
   * which streamTypeName labels Video.
   */
  private byte type;
  /**
   * CaDescriptor entries; the constructor and addComponent skip any entry equal to one already
   * held.
   */
  private Vector components = new Vector(0);
  /**
   * The field names getFieldValue accepts, in the order getFieldNames returns them.
   */
  private static String fieldNames[] = {"Id", "Type", "PlatformId"};
  /**
   * Set by the Attribute constructor when the tag 102 descriptor carries code 0x0b, at the same
   * point platformId is read; clone copies it.
   */
  private boolean hasPlatformId = false;
  /**
   * Holds the component tag of the first tag 82 descriptor, and stays 0 when there is none.
   */
  private byte registrationType;
  private int platformId;
  private String typeName;
  private boolean hasTeletextFlag;
  private boolean hasSubtitleFlag;
  private short pmtPid;
  private short ecmPid;
  private short esPid;
  private short streamPid;
  /**
   * Starts empty so the query methods work on objects built without an Attribute; the Attribute
   * constructor and setDescriptorTable replace it.
   */
  private DescriptorList descriptorTable = new DescriptorList();

  /**
   * Builds the 34 labels offered for choosing a type: Unknown stream type (-1), every code from 1
   * to 30, 31 standing for the whole MPEG-2 Reserved range, 127 and -128. The array order is fixed
   * by the indices, not by code value. Each label except Unknown stream type maps back to its code
   * through setTypeFromName; code 0 and the negative codes other than -1 and -128 are not offered.
   */
  public static String[] getStreamTypeNames() {
    String names[] = new String[34];
    names[0] = streamTypeName((byte)-1);
    names[1] = streamTypeName((byte)9);
    names[2] = streamTypeName((byte)30);
    names[3] = streamTypeName((byte)13);
    names[4] = streamTypeName((byte)12);
    names[5] = streamTypeName((byte)20);
    names[6] = streamTypeName((byte)11);
    names[7] = streamTypeName((byte)27);
    names[8] = streamTypeName((byte)127);
    names[9] = streamTypeName((byte)-128);
    names[10] = streamTypeName((byte)23);
    names[11] = streamTypeName((byte)24);
    names[12] = streamTypeName((byte)25);
    names[13] = streamTypeName((byte)21);
    names[14] = streamTypeName((byte)22);
    names[15] = streamTypeName((byte)7);
    names[16] = streamTypeName((byte)3);
    names[17] = streamTypeName((byte)1);
    names[18] = streamTypeName((byte)15);
    names[19] = streamTypeName((byte)4);
    names[20] = streamTypeName((byte)14);
    names[21] = streamTypeName((byte)8);
    names[22] = streamTypeName((byte)26);
    names[23] = streamTypeName((byte)6);
    names[24] = streamTypeName((byte)5);
    names[25] = streamTypeName((byte)31);
    names[26] = streamTypeName((byte)2);
    names[27] = streamTypeName((byte)28);
    names[28] = streamTypeName((byte)17);
    names[29] = streamTypeName((byte)16);
    names[30] = streamTypeName((byte)18);
    names[31] = streamTypeName((byte)19);
    names[32] = streamTypeName((byte)29);
    names[33] = streamTypeName((byte)10);
    return names;
  }

  /**
   * Treats the byte as signed. Explicit cases cover -128, -112, -16 to -3 except -12, -1, 0 to 30
   * and 127, and both 0 and -11 give CA PID. Every input gets a non-null label because the default
   * branch always assigns one.
   */
  public static String streamTypeName(byte streamType) {
    String name = null;
    switch(streamType) {
      case -128: {
        name = "ISO/IEC 13818 User Private";
        break;
      }
      case -112: {
        name = "User Private PID";
        break;
      }
      case -16: {
        name = "Video";
        break;
      }
      case -15: {
        name = "Audio";
        break;
      }
      case -14: {
        name = "MPEG-2 AC3 Audio";
        break;
      }
      case -13: {
        name = "MPEG-2 DTS Audio";
        break;
      }
      case -11: {
        name = "CA PID";
        break;
      }
      case -10: {
        name = "CAT PID";
        break;
      }
      case -9: {
        name = "Audio (AC-3)";
        break;
      }
      case -8: {
        name = "Video (AVSV)";
        break;
      }
      case -7: {
        name = "Audio (AES-3-SMPTE)";
        break;
      }
      case -6: {
        name = "Audio (DTS-1)";
        break;
      }
      case -5: {
        name = "Audio (DTS-2)";
        break;
      }
      case -4: {
        name = "Audio (DTS-3)";
        break;
      }
      case -3: {
        name = "Private PID";
        break;
      }
      case -1: {
        name = "Unknown stream type";
        break;
      }
      case 0: {
        name = "CA PID";
        break;
      }
      case 1: {
        name = "MPEG-1 Video";
        break;
      }
      case 2: {
        name = "MPEG-2 Video";
        break;
      }
      case 3: {
        name = "MPEG-1 Audio";
        break;
      }
      case 4: {
        name = "MPEG-2 Audio";
        break;
      }
      case 5: {
        name = "MPEG-2 Private Sections";
        break;
      }
      case 6: {
        name = "MPEG-2 Pes Packets";
        break;
      }
      case 7: {
        name = "MHEG";
        break;
      }
      case 8: {
        name = "MPEG-2 DSM CC";
        break;
      }
      case 9: {
        name = "ATM Multiplexing";
        break;
      }
      case 10: {
        name = "Multiprotocol Encapsulation";
        break;
      }
      case 11: {
        name = "DSM-CC U-N Messages";
        break;
      }
      case 12: {
        name = "DSM-CC Stream Descriptors";
        break;
      }
      case 13: {
        name = "DSM-CC Sections";
        break;
      }
      case 14: {
        name = "MPEG-2 Auxiliary";
        break;
      }
      case 15: {
        name = "MPEG-2 AAC (ADTS) Audio";
        break;
      }
      case 16: {
        name = "MPEG-4 ASP Video";
        break;
      }
      case 17: {
        name = "MPEG-4 AAC (LATM) Audio";
        break;
      }
      case 18: {
        name = "MPEG-4 Interactivity & Animation (PES Packets)";
        break;
      }
      case 19: {
        name = "MPEG-4 Interactivity & Animation (sections)";
        break;
      }
      case 20: {
        name = "DSM-CC Synchronized Download Protocol";
        break;
      }
      case 21: {
        name = "Metadata (PES Packets)";
        break;
      }
      case 22: {
        name = "Metadata (sections)";
        break;
      }
      case 23: {
        name = "Metadata (DSM-CC Data Carrousel)";
        break;
      }
      case 24: {
        name = "Metadata (DSM-CC Object Carrousel)";
        break;
      }
      case 25: {
        name = "Metadata (DSM-CC Synchronized Download Protocol)";
        break;
      }
      case 26: {
        name = "MPEG-2 IPMP";
        break;
      }
      case 27: {
        name = "H-264 Video";
        break;
      }
      case 28: {
        name = "MPEG-4 AAC Audio";
        break;
      }
      case 29: {
        name = "MPEG-4 Subtitles";
        break;
      }
      case 30: {
        name = "Auxiliary Video Data Stream (ISO/IEC 23002-3)";
        break;
      }
      case 127: {
        name = "IPMP Stream";
        break;
      }
      // Unlisted codes split in two: 31 to 126 give MPEG-2 Reserved (for example 50), and the
      // remaining unlisted negatives, such as -127 (0x81), -12 or -2, give ISO/IEC Reserved.
      default: {
        if (streamType >= 31 && streamType <= 126) {
          name = "MPEG-2 Reserved";
          // Leaving the switch here stops the fallback assignment below from overwriting the name.
          break;
        }
        name = "ISO/IEC Reserved";
      }
    }
    return name;
  }

  /**
   * Leaves the type at 0 and the descriptor list empty; callers fill them with setType and
   * addDescriptor or setDescriptorTable.
   */
  public ElementaryStream(short id) {
    this.id = id;
  }

  public ElementaryStream(short id, byte type) {
    this.id = id;
    this.type = type;
  }

  /**
   * Reads id and type straight from the attribute, then derives components, platform id and
   * registration type from its descriptors. The casts assume every tag 9 descriptor is a
   * ConditionalAccessDescriptor, tag 102 a DataDescriptor and tag 82 a ComponentTagDescriptor. Any
   * other class under those tags throws ClassCastException.
   */
  public ElementaryStream(Attribute attribute) {
    this.id = attribute.getId();
    this.type = attribute.getType();
    // Each tag 9 descriptor becomes one CaDescriptor built from its system id, PID and private
    // data, and a later one equal to an earlier one is dropped.
    Vector descriptors = attribute.getDescriptors().findAll((byte)9);
    Iterator it = descriptors.iterator();
    while (it.hasNext()) {
      BaseDescriptor bd = (BaseDescriptor) it.next();
      ConditionalAccessDescriptor cad = (ConditionalAccessDescriptor) bd;
      CaDescriptor caDescriptor = new CaDescriptor((cad.getSystemId()), (cad.getPid()), (cad.getPrivateData()));
      if (!(components.contains(caDescriptor))) {
        components.add(caDescriptor);
      }
    }
    DataDescriptor dataDescriptor;
    // Only the first tag 102 descriptor is examined. With any code other than 0x0b, the platform
    // fields keep their defaults of false and 0.
    if ((dataDescriptor = (DataDescriptor) attribute.getDescriptors().findFirst((byte)102))!=null) {
      short code = dataDescriptor.getCode();
      if (code == (short)0x0b) {
        hasPlatformId = true;
        // platform id is the 24-bit value after the first payload byte
        byte[] array = new byte[4];
        array[0] = (byte)0x00;
        // getSelectorBytes must hold at least four bytes, or arraycopy throws
        // IndexOutOfBoundsException. array[0] is kept zero so only three payload bytes feed the
        // int.
        System.arraycopy(dataDescriptor.getSelectorBytes(), 1, array, 1, 3);
        platformId = ByteUtils.readInt(array, 0);
      }
    }
    ComponentTagDescriptor componentTagDescriptor;
    // Only the first tag 82 descriptor counts.
    if ((componentTagDescriptor = (ComponentTagDescriptor) attribute.getDescriptors().findFirst((byte)82))!=null) {
      registrationType = componentTagDescriptor.getComponentTag();
    }
    // Assigned after the lookups, replacing the empty default with whatever list
    // attribute.getDescriptors() returns; isAudio, isVideo and describe read this list later.
    descriptorTable = attribute.getDescriptors();
  }

  @Override
  public final ElementaryStream clone() {
    ElementaryStream es = new ElementaryStream(getId());
    es.setType(getType());
    for (Iterator it = getComponents().iterator(); it.hasNext();) {
      CaDescriptor component = (CaDescriptor)it.next();
      es.addComponent(component.clone());
    }
    es.hasPlatformId=hasPlatformId;
    es.registrationType=registrationType;
    es.setPlatformId(getPlatformId());
    es.setTypeName(getTypeName());
    es.hasTeletextFlag=hasTeletext();
    es.hasSubtitleFlag=hasSubtitle();
    es.pmtPid=getPmtPid();
    es.ecmPid=ecmPid;
    es.esPid=esPid;
    es.streamPid=getStreamPid();
    es.setDescriptorTable(getDescriptorTable().clone());
    return es;
  }

  public final short getId() {
    return id;
  }

  /**
   * Hex part uses the sign-extended int and the decimal part the masked value. For example, id 256
   * gives 0x100 (256), while id -32768 gives 0xFFFF8000 (32768).
   */
  public final String getIdString() {
    return "0x"
    +(Integer.toHexString(id)).toUpperCase()+" ("+Integer.toString(id&0xFFFF)+")";
  }

  public final byte getType() {
    return type;
  }

  public final void setType(byte type) {
    this.type = type;
  }

  /**
   * Reverses streamTypeName without regard to case, testing one label at a time and returning at
   * the first match. A label shared by two codes comes back as one of them: CA PID gives -11.
   * MPEG-2 Reserved always gives 31, although streamTypeName uses it for 31 to 126. A null name
   * throws NullPointerException at the first comparison.
   */
  public final void setTypeFromName(String typeName) {
    if(typeName.equalsIgnoreCase("MPEG-1 Video"))
    {
      type=1;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 Video"))
    {
      type=2;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-1 Audio"))
    {
      type=3;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 Audio"))
    {
      type=4;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 Private Sections"))
    {
      type=5;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 Pes Packets"))
    {
      type=6;
      return;
    }
    if(typeName.equalsIgnoreCase("MHEG"))
    {
      type=7;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 DSM CC"))
    {
      type=8;
      return;
    }
    if(typeName.equalsIgnoreCase("ATM Multiplexing"))
    {
      type=9;
      return;
    }
    if(typeName.equalsIgnoreCase("Multiprotocol Encapsulation"))
    {
      type=10;
      return;
    }
    if(typeName.equalsIgnoreCase("DSM-CC U-N Messages"))
    {
      type=11;
      return;
    }
    if(typeName.equalsIgnoreCase("DSM-CC Stream Descriptors"))
    {
      type=12;
      return;
    }
    if(typeName.equalsIgnoreCase("DSM-CC Sections"))
    {
      type=13;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 Auxiliary"))
    {
      type=14;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 AAC (ADTS) Audio"))
    {
      type=15;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-4 ASP Video"))
    {
      type=16;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-4 AAC (LATM) Audio"))
    {
      type=17;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-4 Interactivity & Animation (PES Packets)"))
    {
      type=18;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-4 Interactivity & Animation (sections)"))
    {
      type=19;
      return;
    }
    if(typeName.equalsIgnoreCase("DSM-CC Synchronized Download Protocol"))
    {
      type=20;
      return;
    }
    if(typeName.equalsIgnoreCase("Metadata (PES Packets)"))
    {
      type=21;
      return;
    }
    if(typeName.equalsIgnoreCase("Metadata (sections)"))
    {
      type=22;
      return;
    }
    if(typeName.equalsIgnoreCase("Metadata (DSM-CC Data Carrousel)"))
    {
      type=23;
      return;
    }
    if(typeName.equalsIgnoreCase("Metadata (DSM-CC Object Carrousel)"))
    {
      type=24;
      return;
    }
    if(typeName.equalsIgnoreCase("Metadata (DSM-CC Synchronized Download Protocol)"))
    {
      type=25;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 IPMP"))
    {
      type=26;
      return;
    }
    if(typeName.equalsIgnoreCase("H-264 Video"))
    {
      type=27;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-4 AAC Audio"))
    {
      type=28;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-4 Subtitles"))
    {
      type=29;
      return;
    }
    if(typeName.equalsIgnoreCase("Auxiliary Video Data Stream (ISO/IEC 23002-3)"))
    {
      type=30;
      return;
    }
    if(typeName.equalsIgnoreCase("ISO/IEC 13818 User Private"))
    {
      type=-128;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 Reserved"))
    {
      type=31;
      return;
    }
    if(typeName.equalsIgnoreCase("IPMP Stream"))
    {
      type=127;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 AC3 Audio"))
    {
      type=-14;
      return;
    }
    if(typeName.equalsIgnoreCase("MPEG-2 DTS Audio"))
    {
      type=-13;
      return;
    }
    if(typeName.equalsIgnoreCase("CA PID"))
    {
      type=-11;
      return;
    }
    if(typeName.equalsIgnoreCase("CAT PID"))
    {
      type=-10;
      return;
    }
    if(typeName.equalsIgnoreCase("Audio (AC-3)"))
    {
      type=-9;
      return;
    }
    if(typeName.equalsIgnoreCase("Video (AVSV)"))
    {
      type=-8;
      return;
    }
    if(typeName.equalsIgnoreCase("Audio (AES-3-SMPTE)"))
    {
      type=-7;
      return;
    }
    if(typeName.equalsIgnoreCase("Audio (DTS-1)"))
    {
      type=-6;
      return;
    }
    if(typeName.equalsIgnoreCase("Audio (DTS-2)"))
    {
      type=-5;
      return;
    }
    if(typeName.equalsIgnoreCase("Audio (DTS-3)"))
    {
      type=-4;
      return;
    }
    if(typeName.equalsIgnoreCase("Private PID"))
    {
      type=-3;
      return;
    }
    if(typeName.equalsIgnoreCase("User Private PID"))
    {
      type=-112;
      return;
    }
    // Fallback for any unmatched label, including Video, Audio, Unknown stream type and ISO/IEC
    // Reserved, which all end up as 0.
    type = 0;
  }

  /**
   * True when any of three tests holds: type 6 with a tag 106 or tag 123 descriptor, a tag 5
   * registration descriptor whose format id is one of the five listed here, or a type in the audio
   * set checked at the end. For example, type 6 with only a tag 123 descriptor is audio, while
   * type 6 with neither tag and no matching registration is not.
   */
  public final boolean isAudio() {
    boolean isAudio = false;
    if (type == 6) {
      BaseDescriptor audio = descriptorTable.findFirst((byte)106);
      if (audio != null) {
        isAudio = true;
      }
      else {
        if ((audio = descriptorTable.findFirst((byte)123)) != null) {
          isAudio = true;
        }
      }
    }
    // Checked for every type, so a matching registration marks even a stream of video type as
    // audio. The cast assumes the first tag 5 descriptor is a RegistrationDescriptor.
    RegistrationDescriptor registrationDesc = (RegistrationDescriptor) descriptorTable.findFirst((byte)5);
    if (registrationDesc != null) {
      switch (registrationDesc.getFormatId()) {
        case 0x41432d33: {
          isAudio = true;
          break;
        }
        case 0x42535344: {
          isAudio = true;
          break;
        }
        case 0x44545331: {
          isAudio = true;
          break;
        }
        case 0x44545332: {
          isAudio = true;
          break;
        }
        case 0x44545333: {
          isAudio = true;
        }
        default: {
          break;
        }
      }
    }
    // Type codes 3, 4, 15, 17, 28 and -15 count as audio on type alone; any other type needs one
    // of the descriptor tests above.
    if (!(isAudio) && (type != 3 && type != 4 && type != 15 && type != 17 && type != 28 && type != -15)) {
      return false;
    }
    return true;
  }

  /**
   * Same pattern as isAudio, with one registration format id and the video type set 1, 2, 16, 27,
   * 30 and -16. Unlike isAudio, type 6 gets no special descriptor test.
   */
  public final boolean isVideo() {
    boolean isVideo = false;
    RegistrationDescriptor registrationDesc = (RegistrationDescriptor) descriptorTable.findFirst((byte)5);
    if (registrationDesc != null) {
      switch (registrationDesc.getFormatId()) {
        case 0x41565356: {
          isVideo = true;
        }
        default: {
        }
        break;
      }
    }
    if (!(isVideo) && (type != 1 && type != 2 && type != 16 && type != 27 && type != 30 && type != -16)) {
      return false;
    }
    return true;
  }

  public final int getPlatformId() {
    return platformId;
  }

  public final void setPlatformId(int platformId) {
    this.platformId = platformId;
  }

  public final String getTypeName() {
    return typeName;
  }

  public final void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public final boolean hasSubtitle() {
    return (hasSubtitleFlag);
  }

  public final boolean hasTeletext() {
    return (hasTeletextFlag);
  }

  public final short getPmtPid() {
    return pmtPid;
  }

  public final short getStreamPid() {
    return streamPid;
  }

  /**
   * Returns the live Vector, so changes made through it show in this stream and in later duplicate
   * checks by addComponent.
   */
  public final Vector getComponents() {
    return components;
  }

  /**
   * Equality comes from CaDescriptor.equals; an equal descriptor already present leaves the Vector
   * unchanged.
   */
  public final void addComponent(CaDescriptor caDescriptor) {
    if (!(components.contains(caDescriptor))) {
      components.add(caDescriptor);
    }
  }

  public static String[] getFieldNames() {
    return fieldNames;
  }

  /**
   * A null descriptor is ignored rather than stored.
   */
  public final void addDescriptor(BaseDescriptor bd) {
    if (bd != null) {
      descriptorTable.add(bd);
    }
  }

  /**
   * Empties the current list object, which after the Attribute constructor is whatever
   * attribute.getDescriptors() returned.
   */
  public final void clearDescriptors() {
    descriptorTable.clear();
  }

  public final DescriptorList getDescriptorTable() {
    return descriptorTable;
  }

  /**
   * describe uses this tag 86 test to add its Teletext suffix.
   */
  public final boolean hasTeletextDescriptor() {
    if (descriptorTable.findFirst((byte)86) != null) {
      return true;
    }
    return false;
  }

  public final void setDescriptorTable(DescriptorList table) {
    this.descriptorTable = table;
  }

  /**
   * Masks id to 0..65535 and type to 0..255, so type -16 prints as 240, while platformId prints
   * signed. Any other field name gives an empty string, and a null name throws
   * NullPointerException.
   */
  public final String getFieldValue(String fieldName) {
    if (fieldName.equals("Id")) return Integer.toString(id & 0xFFFF);
    else
    if (fieldName.equals("Type")) return Integer.toString(type & 0xff);
    else
    if (fieldName.equals("PlatformId")) return Integer.toString(platformId);
    return "";
  }

  @Override
  public final String toString() {
    // For example, id 256 with type 2 and no descriptors gives 0x100 (256)   -   MPEG-2 Video.
    return getIdString() + "   -   " + describe();
  }

  /**
   * Chooses a label in priority order: a tag 5 registration descriptor decides first, then type 6
   * is refined by tags 106 and 123, and every other type falls back to streamTypeName. When a
   * registration descriptor is present but its format id matches none of the six cases, the label
   * stays empty rather than falling back to the type name. The teletext suffix is added after any
   * branch, so type 6 with tags 123 and 86 gives MPEG-2 DTS Audio (Teletext).
   */
  public final String describe() {
    String description = "";
    RegistrationDescriptor registrationDesc = (RegistrationDescriptor) descriptorTable.findFirst((byte)5);
    if (registrationDesc != null) {
      switch (registrationDesc.getFormatId()) {
        case 0x41432d33: {
          description = "Audio (AC-3)";
          break;
        }
        case 0x42535344: {
          description = "Audio (AES-3-SMPTE)";
          break;
        }
        case 0x44545331: {
          description = "Audio (DTS-1)";
          break;
        }
        case 0x44545332: {
          description = "Audio (DTS-2)";
          break;
        }
        case 0x44545333: {
          description = "Audio (DTS-3)";
          break;
        }
        case 0x41565356: {
          description = "Video (AVSV)";
        }
        default: {
          break;
        }
      }
    }
    else
     if (type == 6) {
      // Same tag tests isAudio applies to type 6, here used to name the codec; with neither tag
      // the stream keeps the plain PES label.
      BaseDescriptor audio = descriptorTable.findFirst((byte)106);
      if (audio != null) {
        description = "MPEG-2 AC3 Audio";
      }
      else {
        audio = descriptorTable.findFirst((byte)123);
        if (audio != null) {
          description = "MPEG-2 DTS Audio";
        }
        else {
          description = "MPEG-2 Pes Packets";
        }
      }
    }
    else {
      description = streamTypeName(type);
    }
    if (hasTeletextDescriptor()) {
      description += " (Teletext)";
    }
    return description;
  }


  public final byte getStreamType() {
    return getType();
  }

  /** The PID of the stream (its id). */
  public final short getPid() {
    return getId();
  }

  /**
   * Alias returning the same list object as getDescriptorTable.
   */
  public final DescriptorList getDescriptorList() {
    return getDescriptorTable();
  }

  /**
   * Static alias of streamTypeName, for callers that hold only a code.
   */
  public static String describeType(byte streamType) {
    return streamTypeName(streamType);
  }
}
