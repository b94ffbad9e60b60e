/*
 * Holds a table description, a name with its text encoding, a type, four short header fields,
 * Descriptor2 entries, DescriptorBlock records, CommandBlock extras and an optional tag, and
 * converts it to and from bytes. writeEntries produces the layout readEntries parses, with records
 * written without an id; writeBody produces the one readExtended parses, where each record or
 * extra carries a kind byte; readFromBytes reads a name followed by the packed sequence
 * writeRecords emits. fullSize counts the pieces of the writeEntries layout and fullSizeWithExtras
 * those of writeBody. The read methods append to the current vectors, so reading twice into one
 * instance accumulates items.
 */
package zenraro.newDriver.commands;

import zenraro.newDriver.descriptors.Descriptor2;
import zenraro.tables.descriptor.TextDescriptor3;
import com.cytaria.polarcommons.ByteUtils;
import java.util.Enumeration;
import java.util.Vector;

public final class TableDescriptor {

    private String name;
    private String encoding;
    private byte type;
    private short flags;
    private short startIndex;
    private short version;
    private short length;
    private Vector entries;
    private Vector records;
    private Vector extras;
    /**
     * -1 means no tag; any other value adds one byte to the total of each size method.
     */
    private byte tag;

    public TableDescriptor() {
        // Kept until setNameAndEncoding gets a non-null encoding or a read method decodes a
        // nonempty name.
        this.encoding = "ISO-8859-1";
        this.entries = new Vector(0);
        this.records = new Vector(0);
        this.extras = new Vector(0);
        this.tag = -1;
    }

    /**
     * Counts the length byte, the encoded name, type, five shorts and 5 bytes per record, plus the
     * tag byte if set. Example: a name encoding to 3 bytes, 2 records and tag -1 give 1+3+1+10+10
     * = 25.
     */
    public final int minSize() {
        int totalSize = 1 + TextDescriptor3.getEncodedLength(this.name, this.encoding) + 1 + 2 + 2 + 2 + 2 + 2;

        for (int i = 0; i < records.size(); i++) {
            totalSize = totalSize + 5;
        }

        if (tag != -1) {
            totalSize++;
        }

        return totalSize;
    }

    /**
     * Adds a 2-byte field, the entries and each record's getFullSize to the same fixed part as
     * minSize; leaving out the tag byte, its six shorts are flags, startIndex, version, length,
     * the entries total and the record count, as writeEntries writes them.
     */
    public final int fullSize() {
        int totalSize = 1 + TextDescriptor3.getEncodedLength(this.name, this.encoding) + 1 + 2 + 2 + 2 + 2 + 2;
        totalSize = totalSize + 2 + entriesSize();

        for (int i = 0; i < records.size(); i++) {
            totalSize = totalSize + ((DescriptorBlock) records.get(i)).getFullSize();
        }

        if (tag != -1) {
            totalSize++;
        }

        return totalSize;
    }

    /**
     * Like fullSize, but each record counts its getExtendedSize and each extra its size, both plus
     * the 1-byte kind prefix writeBody puts before them. Example: a 2-byte name, no entries, one
     * extra of size 6 and no tag give 16 + 7 = 23.
     */
    public final int fullSizeWithExtras() {
        int totalSize = 1 + TextDescriptor3.getEncodedLength(this.name, this.encoding) + 1 + 2 + 2 + 2 + 2 + 2;
        totalSize = totalSize + 2 + entriesSize();

        for (int i = 0; i < records.size(); i++) {
            totalSize = totalSize + 1 + ((DescriptorBlock) records.get(i)).getExtendedSize();
        }

        for (int i = 0; i < extras.size(); i++) {
            totalSize = totalSize + 1 + ((CommandBlock) extras.get(i)).size();
        }

        if (tag != -1) {
            totalSize++;
        }

        return totalSize;
    }

    public final String getName() {
        return name;
    }

    /**
     * Assigns the name even when null; a null encoding keeps the current one, so the default
     * ISO-8859-1 survives a call that passes only a name.
     */
    public final void setNameAndEncoding(String name, String encoding) {
        this.name = name;
        if (encoding != null) {
            this.encoding = encoding;
        }
    }

    public final String getEncoding() {
        return encoding;
    }

    public final byte getType() {
        return type;
    }

    public final void setType(byte type) {
        this.type = type;
    }

    public final short getFlags() {
        return flags;
    }

    public final void setFlags(short flags) {
        this.flags = flags;
    }

    public final short getStartIndex() {
        return startIndex;
    }

    public final void setStartIndex(short startIndex) {
        this.startIndex = startIndex;
    }

    public final short getVersion() {
        return version;
    }

    public final void setVersion(short version) {
        this.version = version;
    }

    public final short getLength() {
        return length;
    }

    public final void setLength(short length) {
        this.length = length;
    }

    /**
     * Returns the live vector, so changes made through it alter entriesSize and the written
     * output.
     */
    public final Vector getEntries() {
        return entries;
    }

    public final void addEntry(Descriptor2 descriptor) {
        this.entries.add(descriptor);
    }

    /**
     * Sums each Descriptor2's size; the writers emit this total as a 2-byte field and the readers
     * use it to find where the entries end.
     */
    private int entriesSize() {
        int totalSize = 0;

        Enumeration e = this.entries.elements();
        while (e.hasMoreElements()) {
            totalSize += ((Descriptor2) e.nextElement()).size();
        }

        return totalSize;
    }

    public final Vector getRecords() {
        return records;
    }

    /**
     * The old vector is emptied before the new one is installed, unless the same vector is passed
     * back. Any other reference obtained earlier from getRecords then sees no records.
     */
    public final void setRecords(Vector records) {
        // Clearing when the same vector comes back would empty the records being installed.
        if (this.records != records) {
            this.records.clear();
        }
        this.records = records;
    }

    public final Vector getExtras() {
        return extras;
    }

    public final void addExtra(CommandBlock block) {
        this.extras.add(block);
    }

    public final byte getTag() {
        return tag;
    }

    public final void setTag(byte tag) {
        this.tag = tag;
    }

    /**
     * Writes type, the four header shorts and a record count, then 5 bytes per record, but no
     * name; readFromBytes expects a name before this same sequence.
     */
    public final int writeRecords(byte[] bytes, int writePos) throws CommandException {
        try {
            bytes[writePos] = type;
            writePos++;
            ByteUtils.putShort(bytes, writePos, flags);
            writePos = writePos + 2;
            ByteUtils.putShort(bytes, writePos, startIndex);
            writePos = writePos + 2;
            ByteUtils.putShort(bytes, writePos, version);
            writePos = writePos + 2;
            ByteUtils.putShort(bytes, writePos, this.length);
            writePos = writePos + 2;
            ByteUtils.putShort(bytes, writePos, (short) this.records.size());
            writePos = writePos + 2;

            for (int i = 0; i < this.records.size(); i++) {
                DescriptorBlock block = ((DescriptorBlock) this.records.get(i));
                // Bit 15 is always set; flagMid replaces the value with 0xC000, adding bit 14, and
                // flagLow then adds bit 13.
                short bitField = -32768;
                if (block.isFlagMid()) {
                    bitField = -16384;
                }
                if (block.isFlagLow()) {
                    bitField += 8192;
                }
                // Only the low 13 bits of the start index fit. Example: flagMid set, flagLow clear
                // and start index 100 give 0xC000 + 0x64 = 0xC064.
                bitField += block.getStartIndex() & 0x1FFF;
                ByteUtils.putShort(bytes, writePos, bitField);
                writePos += 2;

                // The top three bits are set and the end index is added below them, so end index
                // 200 gives 0xE0C8.
                ByteUtils.putShort(bytes, writePos, (short) (57344 + block.getEndIndex()));
                writePos += 2;

                // A kind of 0 goes out as 0xFF, and readFromBytes leaves the kind unset for 0xFF,
                // so such a block reads back with DescriptorBlock's own default.
                if (block.getKind() == 0) {
                    bytes[writePos] = -1;
                } else {
                    bytes[writePos] = block.getKind();
                }
                writePos++;
            }

            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }

    /**
     * Writes the layout readEntries parses: the length-prefixed name, type, four header shorts,
     * the entries' total size, the entries, a record count and each record without its id.
     */
    public final int writeEntries(byte[] bytes, int writePos) throws CommandException {
        try {
            // The length goes out as one byte, so the encoded name must stay within 255 bytes for
            // the prefix and the copied bytes to agree.
            short nameLength = TextDescriptor3.getEncodedLength(this.name, this.encoding);

            bytes[writePos] = (byte) nameLength;
            writePos++;
            byte[] nameBytes = TextDescriptor3.encodeText(this.name, this.encoding);
            System.arraycopy(nameBytes, 0, bytes, writePos, nameLength);
            writePos += nameLength;
            bytes[writePos] = type;
            writePos++;
            ByteUtils.putShort(bytes, writePos, flags);
            writePos = writePos + 2;
            ByteUtils.putShort(bytes, writePos, startIndex);
            writePos = writePos + 2;
            ByteUtils.putShort(bytes, writePos, version);
            writePos = writePos + 2;
            ByteUtils.putShort(bytes, writePos, this.length);
            writePos = writePos + 2;
            ByteUtils.putShort(bytes, writePos, (short) entriesSize());
            writePos = writePos + 2;

            for (int i = 0; i < entries.size(); i++) {
                Descriptor2 descriptor = (Descriptor2) entries.get(i);
                writePos = descriptor.write(bytes, writePos);
            }

            ByteUtils.putShort(bytes, writePos, (short) records.size());
            writePos = writePos + 2;

            for (int i = 0; i < records.size(); i++) {
                DescriptorBlock block = (DescriptorBlock) records.get(i);
                writePos = block.writeWithoutId(bytes, writePos);
            }

            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }

    /**
     * Writes the layout readExtended parses; unlike writeEntries, records and extras share one
     * count and each is preceded by a kind byte, 0 for a DescriptorBlock written with its id and 1
     * for a CommandBlock.
     */
    public final int writeBody(byte[] bytes, int writePos) throws CommandException {
        try {
            short nameLength = TextDescriptor3.getEncodedLength(this.name, this.encoding);

            bytes[writePos] = (byte) nameLength;
            writePos++;
            byte[] nameBytes = TextDescriptor3.encodeText(this.name, this.encoding);
            System.arraycopy(nameBytes, 0, bytes, writePos, nameLength);
            writePos += nameLength;
            bytes[writePos] = type;
            writePos++;
            ByteUtils.putShort(bytes, writePos, this.flags);
            writePos += 2;
            ByteUtils.putShort(bytes, writePos, this.startIndex);
            writePos += 2;
            ByteUtils.putShort(bytes, writePos, this.version);
            writePos += 2;
            ByteUtils.putShort(bytes, writePos, this.length);
            writePos += 2;
            ByteUtils.putShort(bytes, writePos, (short) entriesSize());
            writePos += 2;

            for (int i = 0; i < this.entries.size(); i++) {
                Descriptor2 descriptor = ((Descriptor2) this.entries.get(i));
                writePos = descriptor.write(bytes, writePos);
            }

            // Records and extras live in separate vectors, so writing all records first and all
            // extras second keeps each vector's order; readExtended sorts them back by the kind
            // byte.
            ByteUtils.putShort(bytes, writePos, (short) (this.records.size() + this.extras.size()));
            writePos += 2;

            for (int i = 0; i < this.records.size(); i++) {
                bytes[writePos] = 0;
                writePos++;
                DescriptorBlock block = (DescriptorBlock) this.records.get(i);
                writePos = block.writeWithId(bytes, writePos);
            }

            for (int i = 0; i < this.extras.size(); i++) {
                bytes[writePos] = 1;
                writePos++;
                CommandBlock block = (CommandBlock) this.extras.get(i);
                writePos = block.encode(bytes, writePos);
            }

            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }

    /**
     * Reads a length-prefixed name and then the sequence writeRecords emits, appending each
     * unpacked record to records.
     */
    public final void readFromBytes(byte[] bytes, int readPos) throws CommandException {
        try {
            short nameLength = (short) (bytes[readPos] & 0xFF);
            readPos++;
            // An empty name becomes the empty string and leaves the encoding as it was; otherwise
            // TextDescriptor3 derives the encoding from the name bytes.
            if (nameLength != 0) {
                byte[] nameBytes = new byte[nameLength];
                System.arraycopy(bytes, readPos, nameBytes, 0, nameLength);
                this.encoding = TextDescriptor3.getCharsetName(nameBytes, nameLength);
                this.name = TextDescriptor3.decodeText(nameBytes, nameLength);
                readPos += nameLength;
            } else {
                this.name = new String();
            }
            this.type = bytes[readPos];
            readPos += 1;
            this.flags = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            this.startIndex = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            this.version = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            this.length = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            short count = ByteUtils.readShort(bytes, readPos);
            readPos += 2;

            // Each record is 5 bytes: a 16-bit word with flagMid at bit offset 1, flagLow at 2 and
            // a 13-bit start index from 3, a word whose low 13 bits are the end index, and the
            // kind byte.
            for (int i = 0; i < count; i++) {
                byte flagMid = (byte) ByteUtils.readBits(bytes, readPos, 1, 1);
                byte flagLow = (byte) ByteUtils.readBits(bytes, readPos, 2, 1);
                short startIndex = (short) ByteUtils.readBits(bytes, readPos, 3, 13);
                readPos += 2;
                short endIndex = (short) ByteUtils.readBits(bytes, readPos, 3, 13);
                readPos += 2;
                byte kind = bytes[readPos];
                readPos++;

                DescriptorBlock block = new DescriptorBlock();
                block.setFlagMid(flagMid == 1);
                block.setFlagLow(flagLow == 1);
                block.setStartIndex(startIndex);
                block.setEndIndex(endIndex);

                // 0xFF stands for no kind, matching how writeRecords sends kind 0.
                if (kind != -1) {
                    block.setKind(kind);
                }

                this.records.add(block);
            }
        }
        catch (Exception e) {
            throw new CommandException(2);
        }
    }

    /**
     * Parses the writeEntries layout, appending to entries and records. Entries are read one
     * Descriptor2 at a time until their sizes use up the declared total; records are then read
     * without an id, each advancing by its getFullSize.
     */
    public final void readEntries(byte[] bytes, int readPos) throws CommandException {
        try {
            short nameLength = (short) (bytes[readPos] & 0xFF);
            readPos += 1;
            if (nameLength != 0) {
                byte[] nameBytes = new byte[nameLength];
                System.arraycopy(bytes, readPos, nameBytes, 0, nameLength);
                this.encoding = TextDescriptor3.getCharsetName(nameBytes, nameLength);
                this.name = TextDescriptor3.decodeText(nameBytes, nameLength);
                readPos += nameLength;
            } else {
                this.name = new String();
            }
            this.type = bytes[readPos];
            readPos += 1;
            this.flags = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            this.startIndex = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            this.version = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            this.length = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            int entriesTotalSize = ByteUtils.readShort(bytes, readPos);
            readPos += 2;

            // The total is counted down by each parsed descriptor's size, so a total of 0 reads no
            // entries, and the loop ends once it reaches or passes zero.
            while (entriesTotalSize > 0) {
                Descriptor2 descriptor = Descriptor2.parse(bytes, readPos);
                this.entries.add(descriptor);
                entriesTotalSize -= descriptor.size();
                readPos += descriptor.size();
            }

            short recordCount = ByteUtils.readShort(bytes, readPos);
            readPos += 2;

            for (int i = 0; i < recordCount; i++) {
                DescriptorBlock block = new DescriptorBlock();
                block.readWithoutId(bytes, readPos);
                this.records.add(block);
                readPos += block.getFullSize();
            }
        }
        catch (Exception e) {
            throw new CommandException(2);
        }
    }

    /**
     * Parses the writeBody layout: the same name, header and entries as readEntries, then a count
     * of kind-prefixed items sorted into records (kind 0, read with id and advanced by
     * getExtendedSize) or extras (kind 1, advanced by the block's size).
     */
    public final void readExtended(byte[] bytes, int readPos) throws CommandException {
        try {
            short nameLength = (short) (bytes[readPos] & 0xFF);
            readPos += 1;
            if (nameLength != 0) {
                byte[] nameBytes = new byte[nameLength];
                System.arraycopy(bytes, readPos, nameBytes, 0, nameLength);
                this.encoding = TextDescriptor3.getCharsetName(nameBytes, nameLength);
                this.name = TextDescriptor3.decodeText(nameBytes, nameLength);
                readPos += nameLength;
            } else {
                this.name = new String();
            }
            this.type = bytes[readPos];
            readPos += 1;
            this.flags = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            this.startIndex = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            this.version = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            this.length = ByteUtils.readShort(bytes, readPos);
            readPos += 2;
            int entriesTotalSize = ByteUtils.readShort(bytes, readPos);
            readPos += 2;

            while (entriesTotalSize > 0) {
                Descriptor2 descriptor = Descriptor2.parse(bytes, readPos);
                this.entries.add(descriptor);
                entriesTotalSize -= descriptor.size();
                readPos += descriptor.size();
            }

            short recordCount = ByteUtils.readShort(bytes, readPos);
            readPos += 2;

            for (int i = 0; i < recordCount; i++) {
                byte kind = bytes[readPos];
                readPos++;

                // Kinds other than 0 and 1 match no case, so nothing is added and only the kind
                // byte is consumed.
                switch (kind) {
                    case 0: {
                        DescriptorBlock block = new DescriptorBlock();
                        block.readWithId(bytes, readPos);
                        this.records.add(block);
                        readPos += block.getExtendedSize();
                        break;
                    }
                    case 1: {
                        CommandBlock block = new CommandBlock(bytes, readPos);
                        this.extras.add(block);
                        readPos += block.size();
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            throw new CommandException(2);
        }
    }

    /**
     * Alias of addExtra, as addDescriptor is of addEntry and getDescriptors of getEntries.
     */
    public final void addCommandBlock(CommandBlock block) {
        addExtra(block);
    }

    public final void addDescriptor(Descriptor2 descriptor) {
        addEntry(descriptor);
    }

    public final Vector getDescriptors() {
        return this.entries;
    }

    /**
     * The DescriptorBlock records (service sections).
     */
    public final Vector getSections() {
        // Same live vector as getRecords.
        return this.records;
    }

    /**
     * The tag is the configuration (state) the entry is given.
     */
    public final byte getStatus() {
        // Returns -1 when no tag has been set.
        return this.tag;
    }

    /**
     * The start index holds the service id.
     */
    public final void setServiceId(short serviceId) {
        // Writes the startIndex field, so it and setStartIndex overwrite each other.
        this.startIndex = serviceId;
    }

    /**
     * The length holds the PCR (PMT) PID, paired with the version as its key.
     */
    public final void setPcrPid(short pcrPid) {
        // Writes the length field, the same one setLength sets and the writers emit as the fourth
        // header short.
        this.length = pcrPid;
    }
}
