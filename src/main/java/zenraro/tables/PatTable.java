package zenraro.tables;

import com.cytaria.polarcommons.ByteUtils;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class represents a Program Association Table (PAT). The PAT maps
 * each program number to the PID of its PMT. See class IdPair for the
 * "tuple" containing "program number" and "PMT PID".
 */
public final class PatTable extends Table {

  /** List of programs, keyed by program number. */
  private TreeMap programs = new TreeMap();

  /** PAT id. */
  private short transportStreamId;

  /**
   * Only for convenience. Please, fill the transport stream's id
   * yourself, using the method {@link #setTransportStreamId}.
   */
  public PatTable() {
    // -1 marks the transport stream id as not yet set until setTransportStreamId is called.
    this((short) -1);
  }

  /**
   * Construct a PAT with the specified transport stream id. Also
   * automatically sets PAT section's maxsize to 2000.
   * @param transportStreamId The transport stream id of this PAT.
   */
  public PatTable(final short transportStreamId) {
    super();
    this.transportStreamId = transportStreamId;
    this.maxSize = 2000;
  }

  /**
   * Encode a PAT entries for serialization. Returns a byte[] filled with a
   * sequence of program numbers and PMT PIDs (both IdPair entries). Each
   * entry takes four bytes: two bytes for the program number, then two
   * bytes with three reserved bits set and the 13-bit PMT PID.
   * @return List of serialized entries
   */
  private byte[] encodeEntries() {
    // Four bytes per entry, so three programs give 12 bytes. Entries come out in ascending signed
    // Short order of program number, because the map is a TreeMap.
    final byte[] rv = new byte[programs.size() * 4];
    int position = 0;
    for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
      final IdPair pair = (IdPair) it.next();
      System.arraycopy(
        ByteUtils.shortToBytes(pair.getPrimaryId()), 0, rv, position, 2);
      position += 2;
      System.arraycopy(
        ByteUtils.shortToBytes((short) (0xe000 + pair.getSecondaryId())), 0,
        rv, position, 2);
      position += 2;
    }
    return rv;
  }

  /**
   * Retrieves the PAT id, or "transport stream id".
   * @return PAT Id
   */
  public final short getTransportStreamId() {
    return transportStreamId;
  }

  /**
   * Sets this PAT's "transport stream id".
   * @param newTransportStreamId New transport stream id.
   */
  public final void setTransportStreamId(
    final short newTransportStreamId) {
    transportStreamId = newTransportStreamId;
  }

  /**
   * Retrieves the PAT entries.
   * @return List of IdPair entries.
   * @see #getEntry
   */
  public final Vector getEntries() {
    // The Vector is new, so adding or removing through it leaves the map untouched, but the IdPair
    // objects are the ones held by this table.
    return new Vector(programs.values());
  }

  /**
   * For convenience. Returns the number of program entries in this PAT
   * table.
   * @return Number of elements returned by {@link #getEntries()}.
   */
  public final int getEntryCount() {
    return programs.size();
  }

  /**
   * Retrieves a program entry specified by it's program number.
   * @param programNumber Program number of the desired program entry
   * @return The desired program entry
   */
  public final IdPair getEntry(final short programNumber) {
    // Keys are boxed Short, so lookups must also use a Short key.
    return (IdPair) programs.get(new Short(programNumber));
  }

  /**
   * Adds a program entry. If there's already a program with the supplied
   * program number, it is overwritten. Make it simple: Adds a program if
   * there's not one with this program number.
   * @param program Program entry to be added.
   */
  public final void addEntry(final IdPair program) {
    final IdPair oldProgram = this.getEntry(program.getPrimaryId());
    // An existing entry is updated in place with copyFrom, so references to it stay valid and the
    // passed instance is not stored.
    if (oldProgram == null) {
      programs.put(new Short(program.getPrimaryId()), program);
    } else {
      oldProgram.copyFrom(program);
    }
  }

  /**
   * Convenience method. Simply tries to remove the specified program entry.
   * See {@link #addEntry}.
   * @param program The number of the program entry to be removed.
   */
  public final void removeEntry(final short program) {
    programs.remove(new Short(program));
  }

  @Override
  public final byte getTag() {
    return 0x00;
  }

  @Override
  public final short getIdentifier() {
    return transportStreamId;
  }

  @Override
  public final short getKind() {
    return 0;
  }

  /**
   * Parses and fills itself with the data of the sections.
   * @param subTables List of SectionPackets that will be parsed
   */
  @Override
  public final void parse(final Vector subTables) {
    boolean first = true;
    for (Iterator it = subTables.iterator(); it.hasNext(); ) {
      final SectionPacket packet = (SectionPacket) it.next();
      /*
       * The extension id references the Transport stream ID
       * The version refers to the PAT version. The version of the
       * first section is used.
       */
      if (first) {
        first = false;
        // Only the first section sets the transport stream id and the version, which is kept in
        // type.
        transportStreamId = packet.getExtensionId();
        type = packet.getVersion();
      }

      /*
       * Each entry of the section payload takes four bytes: the program
       * number and the PMT PID.
       */
      final byte[] content = packet.getPayload();
      // Only whole 4-byte entries are read, and trailing bytes are ignored. Entries merge into
      // those already present, so a program number repeated across sections keeps the last PID.
      for (int i = 0; i + 4 <= content.length; ) {
        final short program =
          (short) ByteUtils.readBits(content, i, 0, 16);
        i += 2;

        final short pmt =
          (short) ByteUtils.readBits(content, i, 3, 13);
        i += 2;

        addEntry(new IdPair(program, pmt));
      }
    }
  }

  @Override
  public final Vector getNested() {
    final Vector rv = new Vector(0);
    final SectionPacket pack = new SectionPacket();
    final byte[] data = encodeEntries();
    pack.setTableId(getTag());
    pack.setSectionSyntax((byte) 1);
    // The 9 extra bytes are the 5 header bytes after the length field plus the 4 CRC bytes. For
    // example, two programs give 8 + 9 = 17.
    pack.setSectionLength((short) (data.length + 9));
    pack.setExtensionId(transportStreamId);
    // Always a single section, numbered 0 of 0, with version 0.
    pack.setVersion((byte) 0);
    pack.setCurrentNext((byte) 1);
    pack.setSectionNumber((byte) 0);
    pack.setLastSectionNumber((byte) 0);
    pack.setPayload(data);
    rv.add(pack);
    return rv;
  }

  private PatTable copyPat() {
    final PatTable result = new PatTable();
    result.setMaxSize(maxSize);
    result.setType(type);
    result.setTransportStreamId(transportStreamId);
    for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
      // Entries are cloned, so the copy shares no IdPair with this table.
      result.addEntry(((IdPair) it.next()).clone());
    }
    return result;
  }

  @Override
  public final Table clone() {
    return copyPat();
  }

}
