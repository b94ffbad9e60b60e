/*
 * Encodes a table update made of entries, each a LinkedList of positional values: an Integer id, a
 * Short code and a Byte type, followed by values that depend on the type. The constructor walks
 * the entries once to total replyLength, and write walks them again in the same order to emit the
 * 16-byte header, the subType byte, an entry-count byte and each entry. Type 0 carries a Vector of
 * SectionPacket objects, type 2 carries two Bytes and a Short, and other types add nothing beyond
 * the seven common bytes.
 */
package zenraro.newDriver.commands;

import zenraro.tables.SectionPacket;
import com.cytaria.polarcommons.ByteUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public final class TableUpdateCommand extends Command {
    private byte subType;
    private Vector entries;

    public TableUpdateCommand(byte subType, Vector entries) {
        super(150994946);
        // Starts at 2 for the subType and entry-count bytes that come before the entries.
        this.replyLength = 2;
        Iterator entryIterator = entries.iterator();

        while(true) {
            while(entryIterator.hasNext()) {
                LinkedList entry = (LinkedList)entryIterator.next();
                // Seven bytes per entry: four for the id, two for the code and one for the type.
                this.replyLength += 7;
                switch((Byte)entry.get(2)) {
                    case 0:
                        // Type 0 adds a section-count byte, then 3 plus each section's length; for
                        // example, sections of lengths 10 and 20 add 1 + 13 + 23 = 37.
                        ++this.replyLength;
                        Vector sections = (Vector)entry.get(3);
                        Iterator sectionIterator = sections.iterator();

                        while(sectionIterator.hasNext()) {
                            SectionPacket section = (SectionPacket)sectionIterator.next();
                            this.replyLength += 3 + section.getSectionLength();
                        }
                        break;
                    case 2:
                        // Type 2 adds two value bytes and a two-byte code.
                        this.replyLength += 4;
                }
            }

            this.subType = subType;
            this.entries = entries;
            return;
        }
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            ByteUtils.putInt(buffer, offset, this.commandCode);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.option);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.dataLength);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.replyLength);
            offset += 4;
            buffer[offset] = this.subType;
            ++offset;
            // The entry count takes one byte, so only the low 8 bits of the size are stored.
            buffer[offset] = (byte)this.entries.size();
            ++offset;
            Iterator entryIterator = this.entries.iterator();

            while(entryIterator.hasNext()) {
                LinkedList entry = (LinkedList)entryIterator.next();
                Integer entryId = (Integer)entry.get(0);
                Short entryCode = (Short)entry.get(1);
                Byte entryType = (Byte)entry.get(2);
                System.arraycopy(ByteUtils.intToBytes(entryId), 0, buffer, offset, 4);
                offset += 4;
                // the top three bits of the code are always set (0xE000)
                byte[] entryCodeBytes = ByteUtils.shortToBytes((short)(entryCode + 57344));
                System.arraycopy(entryCodeBytes, 0, buffer, offset, 2);
                offset += 2;
                buffer[offset] = entryType;
                ++offset;
                switch(entryType) {
                    case 0:
                        Vector sections = (Vector)entry.get(3);
                        // The section count is one byte, and each section is then written as its
                        // full toBytes output.
                        buffer[offset] = (byte)sections.size();
                        ++offset;
                        Iterator sectionIterator = sections.iterator();

                        while(sectionIterator.hasNext()) {
                            SectionPacket section = (SectionPacket)sectionIterator.next();
                            byte[] sectionBytes;
                            System.arraycopy(sectionBytes = section.toBytes(), 0, buffer, offset, sectionBytes.length);
                            offset += sectionBytes.length;
                        }
                        break;
                    case 2:
                        // Type 2 reads list elements 3, 4 and 5; a missing or wrongly typed
                        // element raises an exception that becomes code 3.
                        byte firstValue = (Byte)entry.get(3);
                        byte secondValue = (Byte)entry.get(4);
                        Short extraCode = (Short)entry.get(5);
                        buffer[offset] = firstValue;
                        ++offset;
                        buffer[offset] = secondValue;
                        ++offset;
                        // extraCode gets the same 57344 offset as the entry code before being
                        // written as two bytes.
                        byte[] extraCodeBytes = ByteUtils.shortToBytes((short)(extraCode + 57344));
                        System.arraycopy(extraCodeBytes, 0, buffer, offset, 2);
                        offset += 2;
                }
            }

            return offset;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
