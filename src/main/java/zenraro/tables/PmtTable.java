package zenraro.tables;

import zenraro.ByteCodec;
import zenraro.NetException;
import zenraro.satdata.ElementaryStream;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ByteDescriptor;
import zenraro.tables.descriptor.ClockDescriptor;
import zenraro.tables.descriptor.CodeListDescriptor;
import zenraro.tables.descriptor.ComponentTagDescriptor;
import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.DataDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.ExtendedInfoDescriptor;
import zenraro.tables.descriptor.FlagDescriptor;
import zenraro.tables.descriptor.FlagsDescriptor;
import zenraro.tables.descriptor.IntValueDescriptor;
import zenraro.tables.descriptor.ListDescriptor;
import zenraro.tables.descriptor.Mpeg4AudioDescriptor;
import zenraro.tables.descriptor.Mpeg4VideoDescriptor;
import zenraro.tables.descriptor.PackedDescriptor;
import zenraro.tables.descriptor.RangeDescriptor;
import zenraro.tables.descriptor.RegistrationDescriptor;
import zenraro.tables.descriptor.SingleByteDescriptor;
import zenraro.tables.descriptor.StreamFlagsDescriptor;
import zenraro.tables.descriptor.SubtitleDescriptor;
import zenraro.tables.descriptor.ThreeValueDescriptor;
import zenraro.tables.descriptor.TrackListDescriptor;
import zenraro.tables.descriptor.UnknownDescriptor;
import zenraro.tables.descriptor.ValueDescriptor;
import zenraro.tables.descriptor.VideoStreamDescriptor;
import zenraro.tables.descriptor.cytaria.OrionDescriptor;

import com.cytaria.polarcommons.ByteUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a Program Map Table (PMT).
 */
public final class PmtTable extends Table {

  /** PID of this PMT */
  private short pid;

  /** Program number of this PMT */
  private short programNumber;

  /** PCR PID */
  private short pcrPid;

  /** Program descriptors */
  private DescriptorList programDescriptors = new DescriptorList();

  /** Streams */
  private Vector streams = new Vector(0);

  /** Set by the multiplexer (9 for a disabled service); not part of the encoded table. */
  private byte mode;

  /** Creates an empty PMT. */
  public PmtTable() {
    super();
    maxSize = 3000;
  }

  /** Creates an empty PMT with specified pid. */
  public PmtTable(final short pid) {
    super();
    maxSize = 3000;
    this.pid = pid;
  }

  /**
   * Creates an empty PMT with specified pid and programm number.
   * @param pid PID for this PMT.
   * @param programNumber The program number this PMT belongs to.
   */
  public PmtTable(final short pid, final short programNumber) {
    super();
    maxSize = 3000;
    this.programNumber = programNumber;
    // Only this constructor sets the PCR PID to 0x1FFF, the all-ones 13-bit value. The others
    // leave it 0 unless it is given.
    this.pcrPid = (short) 0x1FFF;
    this.pid = pid;
  }

  /**
   * Creates a PMT from some values.
   * @param programNumber The desired program number (identificator).
   * @param pcrPid PID  of the stream providing PCR.
   * @param programDescriptors The descriptors of this program.
   * @param streams Elementary streams provided by this program.
   */
  public PmtTable(
    final short programNumber,
    final short pcrPid,
    final DescriptorList programDescriptors,
    final ElementaryStream[] streams) {
    super();
    maxSize = 3000;
    this.programNumber = programNumber;
    this.pcrPid = pcrPid;
    // The list is stored as given, not copied, so later changes by the caller show up in this PMT.
    this.programDescriptors = programDescriptors;
    for (int i = 0; i < streams.length; i++) {
      final Attribute newAttr =
        new Attribute(streams[i].getType(), streams[i].getId());
      newAttr.setDescriptors(streams[i].getDescriptorTable());
      this.streams.add(newAttr);
    }
  }

  /**
   * This is an advanced constructor used to restore a PMT from raw data.
   * @param data Payload to be parsed (should be this PMT's raw data)
   * @throws Exception If the data is not a PMT, is shorter than its
   * declared size or its CRC does not match.
   */
  public PmtTable(final byte[] data) throws Exception {
    super();
    maxSize = 3000;

    // Requires table id 0x02 and at least the 3 bytes that hold the section length.
    if (data.length < 3 || data[0] != 0x02) throw new Exception();
    final short calculatedSize =
      (short) ByteUtils.readBits(data, 1, 4, 12);
    // The section length counts bytes after the first 3, so 3 is added back. The 16-byte minimum
    // is the 12-byte header plus the 4-byte CRC.
    final short realSize = (short) (calculatedSize + 3);
    if (realSize < 16 || realSize > data.length) throw new Exception();
    ByteCodec.initCrcTable();
    // The CRC covers everything before the last 4 bytes and must equal the big-endian int stored
    // there.
    final int theCrc = ByteCodec.crc32(data, realSize - 4);
    if (theCrc != ByteUtils.readInt(data, realSize - 4)) throw new Exception();

    // Reading the header ...
    programNumber = ByteUtils.readShort(data, 3);
    pcrPid = (short) ByteUtils.readBits(data, 8, 3, 13);

    // Parsing the descriptors ...
    final int progInfoLength = ByteUtils.readBits(data, 10, 4, 12);
    final int descriptorsEnd = 12 + progInfoLength;
    // Program descriptors start at byte 12 and must end before the CRC.
    if (descriptorsEnd > realSize - 4) throw new Exception();
    int position = 12;
    while (position < descriptorsEnd) {
      // A descriptor needs at least its tag and length bytes.
      if (position + 2 > descriptorsEnd) throw new Exception();
      final BaseDescriptor d =
        parseDescriptor(data, position);
      // A non-positive size would never advance position and would loop forever.
      if (d.getTotalSize() <= 0) throw new Exception();
      position += d.getTotalSize();
      programDescriptors.add(d);
    }

    // Parsing the streams ...
    while (position < realSize - 4) {
      // Each stream entry starts with 5 bytes: the type, the 2-byte PID and the 2-byte info
      // length.
      if (position + 5 > realSize - 4) throw new Exception();
      final Attribute strm = new Attribute(data, position);
      if (strm.getLength() <= 0) throw new Exception();
      position += strm.getLength();
      streams.add(strm);
    }
  }

  /**
   * Encodes this PMT's body bytes.
   * @return PMT body bytes, ready to be put on a section packet's section
   */
  private byte[] encodeBody() {
    // 4 bytes hold the PCR PID and the program info length. Attribute.getLength counts a whole
    // stream entry, since parsing advances by it.
    int requiredSpace = 4 + programDescriptors.getTotalLength();
    for (Iterator it = streams.iterator(); it.hasNext(); ) {
      final Attribute attr = (Attribute) it.next();
      requiredSpace += attr.getLength();
    }
    final byte[] rv = new byte[requiredSpace];

    int position = 0;

    // First block: PCR PID and reserved bits
    // (111XXXXXXXXXXXXX) The last 13 bits are the PCR PID
    System.arraycopy(
      ByteUtils.shortToBytes((short) (0xe000 + pcrPid)),
      0, rv, position, 2);
    position += 2;

    // Second block: Program info length: (1111XXXXXXXXXXXX), the last
    // 12 bits, however, are the descriptors' total length
    System.arraycopy(
      ByteUtils.shortToBytes((short)
        (0xf000 + programDescriptors.getTotalLength())),
      0, rv, position, 2);
    position += 2;

    // Rest: Program descriptors
    for (Iterator it = programDescriptors.getItems().iterator();
      it.hasNext(); ) {
      final BaseDescriptor d = (BaseDescriptor) it.next();
      System.arraycopy(d.serialize(), 0, rv, position, d.getTotalSize());
      position += d.getTotalSize();
    }

    // Rest #3: ES info
    for (Iterator it = streams.iterator(); it.hasNext(); ) {
      final Attribute attr = (Attribute) it.next();
      // Type byte
      rv[position] = attr.getType();
      position++;

      // ES PID: Same layout as PCR PID: (111XXXXXXXXXXXXX) The last
      // 13 bits are the ES PID
      System.arraycopy(
        ByteUtils.shortToBytes((short) (0xe000 + attr.getId())),
        0, rv, position, 2);
      position += 2;

      // Info length: (1111XXXXXXXXXXXX)
      final DescriptorList sdesc = attr.getDescriptors();
      System.arraycopy(
        ByteUtils.shortToBytes((short) (0xf000 + sdesc.getTotalLength())),
        0, rv, position, 2);
      position += 2;

      // Stream descriptors
      for (Iterator it2 = sdesc.getItems().iterator();
        it2.hasNext(); ) {
        final BaseDescriptor d = (BaseDescriptor) it2.next();
        System.arraycopy(d.serialize(), 0, rv, position, d.getTotalSize());
        position += d.getTotalSize();
      }
    }

    return rv;
  }

  /**
   * Returns this progam's program number.
   * @return Program Number
   */
  public final short getProgramNumber() {
    return programNumber;
  }

  /**
   * Sets the program number.
   * @param programNumber The program number you want for this program.
   */
  public final void setProgramNumber(final short programNumber) {
    this.programNumber = programNumber;
  }

  /**
   * Gets the PID of the stream that provides the PCR of this program.
   * @return PID of the stream that provides PCR.
   */
  public final short getPcrPid() {
    return pcrPid;
  }

  /**
   * Sets the PCR PID.
   * @param pcrPid Stream PID that shall provide PCR
   */
  public final void setPcrPid(final short pcrPid) {
    this.pcrPid = pcrPid;
  }

  /**
   * Retrieves the program descriptors.
   * @return This program's descriptors.
   */
  public final DescriptorList getProgramDescriptors() {
    return programDescriptors;
  }

  /**
   * Sets the program descriptors.
   * @param programDescriptors The program descriptors.
   */
  public final void setProgramDescriptors(
    final DescriptorList programDescriptors) {
    this.programDescriptors = programDescriptors;
  }

  /**
   * Adds a program descriptor.
   * @param descriptor Program descriptor to be added.
   */
  public final void addProgramDescriptor(
    final BaseDescriptor descriptor) {
    programDescriptors.add(descriptor);
  }

  /**
   * Removes the specified program descriptor.
   * @param descriptor Program descriptor to be removed.
   */
  public final void removeProgramDescriptor(
    final BaseDescriptor descriptor) {
    programDescriptors.remove(descriptor);
  }

  /**
   * Removes the program descriptors with tag 0x09 and recalculates the
   * length of every stream. The given tag is not used.
   * @param tag Unused.
   */
  public final void removeTagAndRecalculate(final byte tag) {
    // Stream lengths are recomputed after the removal so that later size sums match the descriptor
    // lists.
    programDescriptors.removeByTag((byte) 0x09);

    for (Iterator it = streams.iterator(); it.hasNext(); ) {
      final Attribute attr = (Attribute) it.next();
      attr.recalculateLength();
    }
  }

  /**
   * Retrieves the streams.
   * @return Streams
   */
  /** Same as getProgramDescriptors. */
  public final DescriptorList getDescriptors() {
    return programDescriptors;
  }

  /** Same as addStream. */
  public final void add(final Attribute strm) {
    addStream(strm);
  }

  public final Vector getStreams() {
    // This is the live Vector, so changes through it change this PMT until sortStreams replaces
    // it.
    return streams;
  }

  /**
   * Finds the stream with the given pid.
   * @param pid PID of the desired atribute of this PMT.
   * @return Attribute with desired PID or null if not found.
   */
  public final Attribute findStream(final short pid) {
    for (Iterator it = streams.iterator(); it.hasNext(); ) {
      final Attribute attr = (Attribute) it.next();
      // Returns the first match. Parsing and the constructors add streams without checking PIDs,
      // so duplicates can exist.
      if (attr.getId() == pid) return attr;
    }
    return null;
  }

  /**
   * Removes the first stream with the given PID.
   * @param pid PID of the desired attribute of this PMT.
   */
  public final void removeStream(final short pid) {
    final Attribute toRemove = findStream(pid);
    if (toRemove != null) streams.remove(toRemove);
  }

  /**
   * Adds a stream. If there's already a stream with that SAME PID, it will
   * be overwritten.
   * @param strm Atribute of this PMT.
   */
  public final void addStream(final Attribute strm) {
    final Attribute addMe = findStream(strm.getId());
    if (addMe == null) {
      streams.add(strm);
    } else {
      // Same-PID streams are merged in place, keeping the existing instance.
      addMe.copyFrom(strm);
    }
  }

  /**
   * Serializes the PMT message to a byte array. Note: we are constructing
   * the PMT here, not the PMT section packet.
   * @return serialized pmt
   * @throws NetException If this PMT is too big (more than 320 bytes).
   */
  public final byte[] toBytes() throws NetException {
    // The 12 header bytes run from the table id through the program info length.
    short total = 12;
    total += programDescriptors.getTotalLength();
    for (Iterator it = streams.iterator(); it.hasNext(); ) {
      final Attribute attr = (Attribute) it.next();
      total += attr.getLength();
    }
    total += 4; // The CRC32 bytes
    // For example, no descriptors and two 5-byte streams give 12 + 10 + 4 = 26 bytes.
    if (total > 320) {
      throw new NetException(
        "This PMT is too big. Please, you must select what "
        + "descriptors you want to send.");
    }
    final byte[] rv = new byte[total];
    rv[0] = getTag();
    // 0xB0 sets the section syntax bit and the reserved bits. Only length bits 8 and 9 are kept,
    // which is enough because total is at most 320. For a total of 26, the length is 23, giving B0
    // 17.
    rv[1] = (byte) (0xB0 | ((total - 3) & 0x300) >> 8);
    rv[2] = (byte) ((total - 3) & 0xFF);
    rv[3] = (byte) ((programNumber >> 8) & 0xFF);
    rv[4] = (byte) (programNumber & 0xFF);
    // 0xC1 holds the reserved bits, version 0 and current_next 1. Bytes 6 and 7 are the section
    // number and the last section number, both 0.
    rv[5] = (byte) 0xC1;
    rv[6] = 0;
    rv[7] = 0;
    // Reserved bits 111, then the top PID bits. For example, PCR PID 0x0101 gives E1 01.
    rv[8] = (byte) (0xE0 | (pcrPid >> 8) & 0x3F);
    rv[9] = (byte) (pcrPid & 0xFF);
    rv[10] = (byte) (0xf0 | (programDescriptors.getTotalLength()
      >> 8 & 0x0F));
    rv[11] = (byte) (programDescriptors.getTotalLength() & 0xFF);
    int index = 12;
    for (Iterator it = programDescriptors.getItems().iterator();
      it.hasNext(); ) {
      final BaseDescriptor d = (BaseDescriptor) it.next();
      System.arraycopy(d.getPayload(), 0, rv, index, d.getTotalSize());
      index += d.getTotalSize();
    }
    for (Iterator it = streams.iterator(); it.hasNext(); ) {
      final Attribute attr = (Attribute) it.next();
      rv[index] = attr.getType();
      index++;
      rv[index] = (byte) (0xE0 | (attr.getId() >> 8) & 0x3F);
      index++;
      rv[index] = (byte) (attr.getId() & 0xFF);
      index++;
      final DescriptorList dlist = attr.getDescriptors();
      final int total2 = dlist.getTotalLength();
      rv[index] = (byte) (0xf0 | (total2 >> 8) & 0x0F);
      index++;
      rv[index] = (byte) (total2 & 0xFF);
      index++;
      for (Iterator it2 = dlist.getItems().iterator();
        it2.hasNext(); ) {
        final BaseDescriptor d = (BaseDescriptor) it2.next();
        System.arraycopy(d.getPayload(), 0, rv, index, d.getTotalSize());
        index += d.getTotalSize();
      }
    }
    // The CRC covers all bytes but the last 4 and is written big-endian at index, which equals
    // rv.length - 4 when the stream lengths match their entries.
    ByteCodec.initCrcTable();
    final int CRC =
      ByteCodec.crc32(rv, rv.length - 4);
    rv[index] = (byte) ((CRC >> 24) & 0xFF);
    rv[index + 1] = (byte) ((CRC >> 16) & 0xFF);
    rv[index + 2] = (byte) ((CRC >> 8) & 0xFF);
    rv[index + 3] = (byte) (CRC & 0xFF);
    return rv;
  }

  /**
   * Retrieves this PMT's PID. This is the kind of this table. Follows
   * directly from it's PID. The method {@link #getIdentifier} returns the
   * program number instead.
   * @return PID
   * @see #getIdentifier
   */
  @Override
  public final short getKind() {
    // Stays 0 unless a constructor or setPid sets it.
    return pid;
  }

  /**
   * Sets this PMT's PID. Use it before you use {@link #getKind}, which
   * returns the PMT's PID.
   * @param pid The PMT's PID.
   */
  public final void setMode(final byte mode) {
    this.mode = mode;
  }

  /** Same as getKind. */
  public final short getPmtPid() {
    return pid;
  }

  public final void setPid(Short pid) {
    // Unboxing requires a non-null argument.
    this.pid = pid.shortValue();
  }

  @Override
  public final byte getTag() {
    return (byte) 0x02;
  }

  /**
   * Retrieves this PMT's program number, which is the identifier of this
   * table. It doesn't return it's PID anyway. For getting the PMT PID, use
   * {@link #getKind}.
   * @return Program Number
   * @see #getKind
   */
  @Override
  public final short getIdentifier() {
    return programNumber;
  }

  @Override
  public final void parse(final Vector subTables) {
    boolean first = true;
    for (Iterator it = subTables.iterator(); it.hasNext(); ) {
      final SectionPacket packet = (SectionPacket) it.next();
      //  The extension id references the program number
      //  The version and the PCR PID are taken from the first section.
      final byte[] content = packet.getPayload();
      // Sections shorter than the 4-byte header are skipped, so the first usable section supplies
      // the program number, version and PCR PID.
      if (content.length < 4) continue;

      if (first) {
        first = false;
        programNumber = packet.getExtensionId();
        type = packet.getVersion();
        pcrPid =
          (short) ByteUtils.readBits(content, 0, 3, 13);
      }

      // The payload holds the PCR PID, then the program info length,
      // then the program descriptors and finally the elementary streams

      // Parsing descriptors ...
      final int descriptorsLength = ByteUtils.readBits(content, 2, 4, 12);
      // The limit is clipped to the bytes after the 4-byte header. The index is relative to that
      // area, hence index + 4.
      final int descriptorsEnd =
        Math.min(descriptorsLength, content.length - 4);
      int index = 0;
      while (index + 2 <= descriptorsEnd) {
        final BaseDescriptor d =
          parseDescriptor(content, index + 4);
        // Stops on a non-positive size, which would otherwise loop forever.
        if (d.getTotalSize() <= 0) break;
        index += d.getTotalSize();
        programDescriptors.add(d);
      }

      // Parsing attributes ...
      index = 4 + descriptorsLength;
      while (index + 5 <= content.length) {
        final Attribute strm = new Attribute(content, index);
        if (strm.getLength() <= 0) break;
        index += strm.getLength();
        streams.add(strm);
      }
    }
  }

  @Override
  public final Vector getNested() {
    final Vector rv = new Vector(0);

    final byte[] data = encodeBody();

    final SectionPacket pack = new SectionPacket();
    pack.setTableId(getTag());
    pack.setSectionSyntax((byte) 1);
    // 9 is the 5 header bytes after the length field plus the 4 CRC bytes.
    pack.setSectionLength((short) (data.length + 9));
    pack.setExtensionId(programNumber);
    pack.setVersion((byte) 0);
    pack.setCurrentNext((byte) 1);
    pack.setSectionNumber((byte) 0);
    pack.setLastSectionNumber((byte) 0);
    pack.setPayload(data);

    rv.add(pack);

    return rv;
  }

  /**
   * Parses a descriptor located in buffer at the given index. This
   * utilizing method saves writing one big "switch" statement for every
   * posible place a PMT decoder may want to parse descriptors. Returns
   * parsed descriptor or {@link UnknownDescriptor}.
   * @param buffer Buffer to be parsed
   * @param index Index in the buffer where the tag byte of the
   * descriptor is found.
   * @return Parsed descriptor
   */
  public static BaseDescriptor parseDescriptor(
    final byte[] buffer,
    final int index) {

    // The tag is read unsigned but switched on as a byte, so cases above 0x7F need a (byte) cast.
    final int tag = buffer[index] & 0xFF;
    BaseDescriptor rv = null;

    switch ((byte) tag) {
      case 0x02:
        rv = new VideoStreamDescriptor(buffer, index);
        break;
      case 0x03:
        rv = new StreamFlagsDescriptor(buffer, index);
        break;
      case 0x05:
        rv = new RegistrationDescriptor(buffer, index);
        break;
      case 0x06:
        rv = new SingleByteDescriptor(buffer, index);
        break;
      case 0x09:
        rv = new ConditionalAccessDescriptor(buffer, index);
        break;
      case 0x0b:
        rv = new ListDescriptor(buffer, index);
        break;
      case 0x0c:
        rv = new ValueDescriptor(buffer, index);
        break;
      case 0x0e:
        rv = new ClockDescriptor(buffer, index);
        break;
      case 0x10:
        rv = new RangeDescriptor(buffer, index);
        break;
      case 0x11:
        rv = new FlagDescriptor(buffer, index);
        break;
      case 0x1b:
        rv = new Mpeg4VideoDescriptor(buffer, index);
        break;
      case 0x1c:
        rv = new Mpeg4AudioDescriptor(buffer, index);
        break;
      case 0x1d:
        rv = new ExtendedInfoDescriptor(buffer, index);
        break;
      case 0x51:
        rv = new TrackListDescriptor(buffer, index);
        break;
      case 0x52:
        rv = new ComponentTagDescriptor(buffer, index);
        break;
      case 0x56:
        rv = new CodeListDescriptor(buffer, index);
        break;
      case 0x59:
        rv = new SubtitleDescriptor(buffer, index);
        break;
      case 0x5f:
        rv = new IntValueDescriptor(buffer, index);
        break;
      case 0x60:
        rv = new ThreeValueDescriptor(buffer, index);
        break;
      case 0x65:
        rv = new ByteDescriptor(buffer, index);
        break;
      case 0x66:
        rv = new DataDescriptor(buffer, index);
        break;
      case 0x6a:
        rv = new FlagsDescriptor(buffer, index);
        break;
      case 0x7b:
        rv = new PackedDescriptor(buffer, index);
        break;
      case (byte) 0x85:
        // Only this descriptor falls back to UnknownDescriptor on failure. Exceptions from the
        // other constructors propagate.
        try {
          rv = new OrionDescriptor(buffer, index);
        } catch (Exception e) {
          rv = new UnknownDescriptor(buffer, index);
        }
        break;
      default:
        rv = new UnknownDescriptor(buffer, index);
        break;
    }
    return rv;
  }

  private PmtTable copyPmt() {
    // Descriptors and streams are cloned. addStream merges streams with the same PID, so
    // duplicates collapse into one in the copy.
    final PmtTable result = new PmtTable(pid);
    result.setMaxSize(maxSize);
    result.setType(type);
    result.setProgramNumber(programNumber);
    result.setPcrPid(pcrPid);
    result.setProgramDescriptors(programDescriptors.clone());
    for (Iterator it = streams.iterator(); it.hasNext(); ) {
      result.addStream(((Attribute) it.next()).clone());
    }
    return result;
  }

  /**
   * Rearranges the atributes of this PMT, sorting them by
   * Attribute.compareTo().
   */
  public final void sortStreams() {
    // Attributes must be Comparable. The Vector is replaced, so earlier getStreams results no
    // longer track this PMT.
    final Object[] sorted = streams.toArray();
    Arrays.sort(sorted);
    streams = new Vector(0);
    for (int i = 0; i < sorted.length; i++) {
      streams.add((Attribute) sorted[i]);
    }
  }

  @Override
  public final Table clone() {
    return copyPmt();
  }

}
