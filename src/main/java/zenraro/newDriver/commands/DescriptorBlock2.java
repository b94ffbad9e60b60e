/*
 * Holds a descriptor block that can be built from Java objects or parsed from bytes, and written
 * back with serialize. The wire order is: a format byte, then the name entries, a length-prefixed
 * text, a flow-spec header, a 2-byte byte-length of the item list, and the items. Format 5 carries
 * exactly one entry. Format 6 adds a byte giving the entries' total length. totalSize tracks the
 * byte count. addItems keeps listSize and totalSize in step with items, so serialize writes a list
 * length that matches the items it emits.
 */
package zenraro.newDriver.commands;

import zenraro.newDriver.descriptors.ComplexDescriptor;
import zenraro.newDriver.descriptors.Descriptor;
import zenraro.newDriver.descriptors.Descriptor2;
import zenraro.newDriver.descriptors.FlowSpecDescriptor;
import zenraro.newDriver.descriptors.NameDescriptor;
import zenraro.tables.descriptor.TextDescriptor3;
import com.cytaria.polarcommons.ByteUtils;

import java.util.Enumeration;
import java.util.Vector;

public final class DescriptorBlock2 {
    private byte format;
    private Vector entries;
    private short entrySize;
    private String name;
    private String label;
    private FlowSpecDescriptor header;
    private int totalSize;
    private short listSize;
    private Vector items;

    public DescriptorBlock2(Vector nameDescriptors, String name, String label, FlowSpecDescriptor header) {
        this.name = name;
        this.label = label;
        this.header = header;
        this.entries = new Vector(nameDescriptors.size());

        NameDescriptor entry;
        // entrySize accumulates the byte sizes of the entries, not their count.
        for(Enumeration elements = nameDescriptors.elements(); elements.hasMoreElements(); this.entrySize += entry.size()) {
            entry = (NameDescriptor)elements.nextElement();
            this.entries.add(entry);
        }

        // The 4 is a fixed byte count, added to the encoded text, the entries and the header.
        this.totalSize = 4 + TextDescriptor3.getEncodedLength(this.name, this.label) + this.entrySize + this.header.size();
        // A single entry uses format 5. Any other count uses format 6, which adds one byte for the
        // stored entry length.
        if (nameDescriptors.size() == 1) {
            this.format = 5;
        } else {
            this.format = 6;
            ++this.totalSize;
        }

        this.items = new Vector(1);
    }

    public DescriptorBlock2(byte[] buffer, int offset) throws CommandException {
        NameDescriptor entry = null;

        try {
            // Starts at 1 to count the format byte.
            this.totalSize = 1;
            this.format = buffer[offset];
            ++offset;
            this.entries = new Vector(1);
            // Any format other than 5 or 6 throws, and that becomes code 2.
            if (this.format == 5) {
                entry = (NameDescriptor) Descriptor2.parse(buffer, offset);
                offset += entry.size();
                this.totalSize += entry.size();
                this.entries.add(entry);
            } else {
                if (this.format != 6) {
                    throw new Exception();
                }

                // In format 6 this byte is the total byte length of the entries, not a count.
                // Parsing stops once the summed entry sizes reach it. The byte is read unsigned.
                this.entrySize = (short)(buffer[offset] & 255);
                ++offset;

                int parsed;
                for(parsed = 0; parsed < this.entrySize; parsed += entry.size()) {
                    entry = (NameDescriptor)Descriptor2.parse(buffer, offset);
                    offset += entry.size();
                    this.entries.add(entry);
                }

                // The 1 counts the length byte read before the entries.
                this.totalSize = this.totalSize + 1 + this.entrySize;
            }

            // Masking makes the length unsigned. A byte of 0xC8 gives 200, where a plain read
            // would give -56.
            short textLength = (short)(buffer[offset] & 255);
            ++offset;
            byte[] textBytes = new byte[textLength];
            System.arraycopy(buffer, offset, textBytes, 0, textLength);
            // The same copied bytes yield both the decoded text and the charset name stored in
            // label.
            this.name = TextDescriptor3.decodeText(textBytes, textLength);
            this.label = TextDescriptor3.getCharsetName(textBytes, textLength);
            offset += textLength;
            this.header = (FlowSpecDescriptor)Descriptor2.parse(buffer, offset);
            offset += this.header.size();
            this.totalSize = this.totalSize + 1 + textLength + this.header.size();
            // listSize is a byte length, so the loop below sums item sizes until they reach it.
            this.listSize = ByteUtils.readShort(buffer, offset);
            offset += 2;
            int parsedItems = 0;
            ComplexDescriptor item = null;
            this.items = new Vector(1);

            while(parsedItems < this.listSize) {
                item = (ComplexDescriptor)Descriptor.parse(buffer, offset);
                this.items.add(item);
                offset += item.size();
                parsedItems += item.size();
            }

            // The flags byte follows the items directly. The 2 and 1 added below count the
            // list-size field and this byte.
            this.flags = buffer[offset];
            this.totalSize = this.totalSize + 2 + this.listSize + 1;
        } catch (CommandException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final int getTotalSize() {
        return this.totalSize;
    }

    public final byte getFormat() {
        return this.format;
    }

    public final Vector getEntries() {
        return this.entries;
    }

    public final String getName() {
        return this.name;
    }

    public final String getLabel() {
        return this.label;
    }

    public final FlowSpecDescriptor getHeader() {
        return this.header;
    }

    public final Vector getItems() {
        return this.items;
    }

    public final byte getFlags() {
        return this.flags;
    }

    private byte flags;

    public final int serialize(byte[] buffer, int offset) throws CommandException {
        try {
            buffer[offset] = this.format;
            ++offset;
            NameDescriptor entry = null;
            int index;
            if (this.format == 5) {
                entry = (NameDescriptor)this.entries.get(0);
                offset = entry.write(buffer, offset);
            } else {
                if (this.format != 6) {
                    throw new Exception();
                }

                // Only the low 8 bits of entrySize are written, matching the single unsigned byte
                // the parser reads.
                buffer[offset] = (byte)(this.entrySize & 255);
                ++offset;

                for(index = 0; index < this.entries.size(); ++index) {
                    entry = (NameDescriptor)this.entries.get(index);
                    offset = entry.write(buffer, offset);
                }
            }

            // name and label are encoded together, and only the low 8 bits of their length go into
            // the length byte.
            short textLength = TextDescriptor3.getEncodedLength(this.name, this.label);
            buffer[offset] = (byte)(textLength & 255);
            byte[] textBytes = TextDescriptor3.encodeText(this.name, this.label);
            ++offset;
            System.arraycopy(textBytes, 0, buffer, offset, textLength);
            offset += textLength;
            offset = this.header.write(buffer, offset);
            ByteUtils.putShort(buffer, offset, this.listSize);
            offset += 2;
            ComplexDescriptor item = null;

            for(index = 0; index < this.items.size(); ++index) {
                item = (ComplexDescriptor)this.items.get(index);
                offset = item.encode(buffer, offset);
            }

            return offset;
        } catch (CommandException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }

    /**
     * Each added item grows both listSize and totalSize by its size. For example, two 6-byte items
     * raise each by 12.
     */
    public final void addItems(Vector newItems) {
        ComplexDescriptor item = null;
        Enumeration elements = newItems.elements();

        while(elements.hasMoreElements()) {
            item = (ComplexDescriptor)elements.nextElement();
            this.items.add(item);
            this.listSize += item.size();
            this.totalSize += item.size();
        }

    }
}
