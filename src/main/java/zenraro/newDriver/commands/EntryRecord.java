/*
 * Holds one table entry and converts it to and from a byte layout: a 4-byte value, a 2-byte field
 * whose low 13 bits are the flags, and a mode byte. Modes 0 and 1 continue with a count and that
 * many section packets, which are parsed into a table chosen by the first section's table id.
 * Other modes continue with a type byte and an extra byte, and the type picks an empty table
 * object. size reports exactly what write emits, so the two must change together. The same fields
 * are also reached through a second set of accessor names near the end.
 */
package zenraro.newDriver.commands;

import zenraro.tables.BatTable;
import zenraro.tables.CitTable;
import zenraro.tables.DescriptorTable;
import zenraro.tables.DitTable;
import zenraro.tables.EitTable;
import zenraro.tables.EntrySection;
import zenraro.tables.PagedSection;
import zenraro.tables.PatTable;
import zenraro.tables.PmtTable;
import zenraro.tables.RstTable;
import zenraro.tables.SectionPacket;
import zenraro.tables.SitTable;
import zenraro.tables.TdtTable;
import zenraro.tables.TotTable;
import zenraro.tables.TsdtTable;
import com.cytaria.polarcommons.ByteUtils;
import java.util.Vector;

public final class EntryRecord
{
    /**
     * Holds the table id or table type in the non-section modes; the getTableId and getServiceId
     * aliases read and write the same byte.
     */
    private byte type;
    private int value;
    /**
     * Only the low 13 bits are kept on read; higher bits set through the setters are masked off
     * when written.
     */
    private short flags;
    /**
     * 0 and 1 select the section layout; any other value selects the short type-and-extra layout.
     */
    private byte mode;
    /**
     * In modes 0 and 1, write and size iterate this table's nested section packets, so it must be
     * non-null then.
     */
    private zenraro.tables.Table payload;
    private byte extra;
    /**
     * Not part of the byte layout: write, size and the parsing constructor never touch it, and
     * only clone carries it over.
     */
    private short count;
    
    public EntryRecord(final byte type, final int value, final short flags, final byte mode) {
        this.type = 0;
        this.value = 0;
        this.flags = 0;
        this.mode = 0;
        this.payload = null;
        this.extra = 0;
        this.count = 0;
        this.type = type;
        this.value = value;
        this.flags = flags;
        this.mode = mode;
    }
    
    /**
     * Leaves mode 0 with no payload, so a payload or a different mode must be set before write or
     * size is called.
     */
    public EntryRecord() {
        this.type = 0;
        this.value = 0;
        this.flags = 0;
        this.mode = 0;
        this.payload = null;
        this.extra = 0;
        this.count = 0;
    }
    
    public final byte getType() {
        return this.type;
    }
    
    public final void setType(final byte type) {
        this.type = type;
    }
    
    public final int getValue() {
        return this.value;
    }
    
    public final void setValue(final int value) {
        this.value = value;
    }
    
    public final short getFlags() {
        return this.flags;
    }
    
    public final void setFlags(final short flags) {
        this.flags = flags;
    }
    
    public final byte getMode() {
        return this.mode;
    }
    
    public final void setMode(final byte mode) {
        this.mode = mode;
    }
    
    public final zenraro.tables.Table getPayload() {
        return this.payload;
    }
    
    public final void setPayload(final zenraro.tables.Table payload) {
        this.payload = payload;
    }
    
    public final byte getExtra() {
        return this.extra;
    }
    
    public final void setExtra(final byte extra) {
        this.extra = extra;
    }
    
    public final short getCount() {
        return this.count;
    }
    
    public final void setCount(final short count) {
        this.count = count;
    }
    
    /**
     * The four scalar fields go through the main constructor; the payload goes through its own
     * clone(), so how deep the copy goes depends on the table class.
     */
    @Override
    public final EntryRecord clone() {
        final EntryRecord entryRecord = new EntryRecord(this.type, this.value, this.flags, this.mode);
        if (this.payload != null) {
            entryRecord.setPayload(this.payload.clone());
        }
        entryRecord.setExtra(this.extra);
        entryRecord.setCount(this.count);
        return entryRecord;
    }
    
    /**
     * Writes the layout described on the class and returns the offset just past the last byte.
     * Modes 0 and 1 need a payload to be set. Any other mode always writes 11 bytes, matching
     * size().
     */
    public final int write(final byte[] array, int offset) {
        ByteUtils.putInt(array, offset, this.value);
        offset += 4;
        // the three top bits of the 13-bit field are always written as set
        ByteUtils.putShort(array, offset, (short)(this.flags & 0x1FFF | 0xE000));
        offset += 2;
        array[offset] = this.mode;
        ++offset;
        // Section layout: one count byte, then each nested packet's own serialized bytes.
        if (this.mode == 0 || this.mode == 1) {
            // The count is cut to one byte, matching the single byte the parsing constructor reads
            // back.
            array[offset] = (byte)this.payload.getNested().size();
            ++offset;
            for (final SectionPacket sectionPacket : (Vector<SectionPacket>)this.payload.getNested()) {
                final byte[] bytes = sectionPacket.toBytes();
                System.arraycopy(bytes, 0, array, offset, bytes.length);
                offset += bytes.length;
            }
        }
        else {
            // Short layout: type, extra and a second copy of the masked flags, which the parsing
            // constructor does not read back.
            array[offset] = this.type;
            ++offset;
            array[offset] = this.extra;
            ++offset;
            ByteUtils.putShort(array, offset, (short)(this.flags & 0x1FFF | 0xE000));
            offset += 2;
        }
        return offset;
    }
    
    public final int size() {
        // Seven fixed bytes: 4 for the value, 2 for the flags and 1 for the mode.
        int size = 7;
        if (this.mode == 0 || this.mode == 1) {
            // One count byte, then each packet is serialized just to measure it; for example,
            // packets of 20 and 30 bytes give 7 + 1 + 50 = 58.
            ++size;
            for (final SectionPacket sectionPacket : (Vector<SectionPacket>)this.payload.getNested()) {
                size += sectionPacket.toBytes().length;
            }
        }
        else {
            // 4 value + 2 flags + 1 mode + 1 type + 1 extra + 2 repeated flags = 11.
            size = 11;
        }
        return size;
    }
    
    /**
     * Parses the layout at the given offset but cannot report how many bytes it used; size() gives
     * that afterwards.
     */
    public EntryRecord(final byte[] array, int offset) {
        this.type = 0;
        this.value = 0;
        this.flags = 0;
        this.mode = 0;
        this.payload = null;
        this.extra = 0;
        this.count = 0;
        this.value = ByteUtils.readInt(array, offset);
        offset += 4;
        this.flags = (short)(ByteUtils.readShort(array, offset) & 0x1FFF);
        offset += 2;
        this.mode = array[offset];
        ++offset;
        if (this.mode == 0 || this.mode == 1) {
            // A count of zero leaves nested empty, so nested.get(0) below throws
            // ArrayIndexOutOfBoundsException, which this constructor does not catch.
            final int sectionCount = array[offset];
            ++offset;
            final Vector nested = new Vector(sectionCount);
            for (int i = 0; i < sectionCount; ++i) {
                final SectionPacket sectionPacket = new SectionPacket(array, offset);
                // Each packet spans a 3-byte header plus its section length; for example, a
                // section length of 17 gives 20 bytes.
                offset += 3 + sectionPacket.getSectionLength();
                nested.add(sectionPacket);
            }
            // the table type is taken from the first section
            switch (((SectionPacket)nested.get(0)).getTableId()) {
                case 0: {
                    final PatTable payload = new PatTable();
                    payload.parse(nested);
                    this.payload = payload;
                    break;
                }
                case 2: {
                    final PmtTable pmtTable = new PmtTable();
                    pmtTable.parse(nested);
                    this.payload = pmtTable;
                    break;
                }
                case 1: {
                    final DescriptorTable descriptorTable = new DescriptorTable();
                    descriptorTable.parse(nested);
                    this.payload = descriptorTable;
                    break;
                }
                case 66: {
                    final EntrySection entrySection = new EntrySection();
                    entrySection.parse(nested);
                    this.payload = entrySection;
                    break;
                }
                case 64: {
                    final PagedSection pagedSection = new PagedSection();
                    pagedSection.parse(nested);
                    this.payload = pagedSection;
                    break;
                }
            }
        }
        else {
            // The repeated flags that write puts after the extra byte are not read here.
            this.type = array[offset];
            ++offset;
            this.extra = array[offset];
            // Each listed type gets a new, empty table; any other type leaves payload null.
            switch (this.type) {
                case 3: {
                    this.payload = new TsdtTable();
                    break;
                }
                case 64: {
                    (this.payload = new PagedSection((short)1)).setMaxSize(100);
                    break;
                }
                case 74: {
                    this.payload = new BatTable();
                    break;
                }
                case 78: {
                    this.payload = new EitTable();
                    break;
                }
                case 112: {
                    this.payload = new TdtTable();
                    break;
                }
                case 113: {
                    this.payload = new RstTable();
                    break;
                }
                case 115: {
                    this.payload = new TotTable();
                    break;
                }
                case 119: {
                    this.payload = new CitTable();
                    break;
                }
                case 126: {
                    this.payload = new DitTable();
                    break;
                }
                case 127: {
                    this.payload = new SitTable();
                    break;
                }
            }
        }
    }

    // Names the multiplexer code uses for the fields above: the type is the table id (or table
    // type), the flags the PID, extra the stream or peer id, count the input/reference PID.

    public final byte getTableId() {
        return this.type;
    }

    public final void setTableId(final byte tableId) {
        this.type = tableId;
    }

    public final void setTableType(final byte tableType) {
        this.type = tableType;
    }

    /**
     * Returns the same byte as getType, sign-extended, so a stored 0x80 reads as -128.
     */
    public final short getServiceId() {
        return this.type;
    }

    /**
     * Keeps only the low 8 bits, so 300 is stored as 44.
     */
    public final void setServiceId(final short serviceId) {
        this.type = (byte)serviceId;
    }

    public final short getPid() {
        return this.flags;
    }

    /**
     * Stored unmasked; write keeps only the low 13 bits.
     */
    public final void setPid(final short pid) {
        this.flags = pid;
    }

    /**
     * getStreamType and getPeerId share one field, so setting either one replaces the other.
     */
    public final byte getStreamType() {
        return this.extra;
    }

    public final void setStreamType(final byte streamType) {
        this.extra = streamType;
    }

    public final byte getPeerId() {
        return this.extra;
    }

    public final void setPeerId(final byte peerId) {
        this.extra = peerId;
    }

    /**
     * setInputPid and setReferencePid share the count field, which is never serialized.
     */
    public final void setInputPid(final short inputPid) {
        this.count = inputPid;
    }

    public final void setReferencePid(final short referencePid) {
        this.count = referencePid;
    }

    public final zenraro.tables.Table getTable() {
        return this.payload;
    }

    public final void setTable(final zenraro.tables.Table table) {
        this.payload = table;
    }
}
