/*
 * Parses a count byte and that many variable-length entries, each a LinkedList of an int, a short
 * taken by readBits with 3 and 13, a type byte and fields that depend on the type. Type 0 adds a
 * Vector of SectionPackets; type 2 adds a network id byte, a version byte and another such short.
 */
package zenraro.newDriver.commands;

import zenraro.tables.SectionPacket;
import com.cytaria.polarcommons.ByteUtils;
import java.util.LinkedList;
import java.util.Vector;

public final class EntryListResponse extends CommandReply {

   private Vector entries;

   public EntryListResponse(byte[] buffer, int offset) throws CommandException {
      super(buffer, offset);
      int pos = offset + 16;
      int value = 0;
      short value2 = 0;
      try {
         if (this.status == 0) {
            byte count = buffer[pos++];
            this.entries = new Vector(count);
            for (int i = 0; i < count; ++i) {
               LinkedList thisEntry = new LinkedList();
               value = ByteUtils.readBits(buffer, pos, 0, 32);
               thisEntry.add(new Integer(value));
               pos += 4;
               value2 = (short)ByteUtils.readBits(buffer, pos, 3, 13);
               thisEntry.add(new Short(value2));
               pos += 2;
               byte type = buffer[pos++];
               thisEntry.add(new Byte(type));
               // Entries of any other type are not added, and pos stays just after the type byte,
               // so the next entry is read from there.
               switch (type) {
                  case 0:
                  {
                     byte sections = buffer[pos++];
                     Vector sectionEntries = new Vector(sections);
                     for (int j = 0; j < sections; ++j) {
                        SectionPacket sp = new SectionPacket(buffer, pos);
                        // Each section spans getSectionLength() plus 3 bytes, so a section length
                        // of 5 moves pos 8 bytes.
                        pos += sp.getSectionLength() + 3;
                        sectionEntries.add(sp);
                     }
                     thisEntry.add(sectionEntries);
                     this.entries.add(thisEntry);
                     break;
                  }
                  // A type 2 entry totals 11 bytes: 4 + 2 + 1 for the shared fields and 1 + 1 + 2
                  // here.
                  case 2:
                  {
                     byte networkId = buffer[pos++];
                     thisEntry.add(new Byte(networkId));
                     byte version = buffer[pos++];
                     thisEntry.add(new Byte(version));
                     value2 = (short)ByteUtils.readBits(buffer, pos, 3, 13);
                     thisEntry.add(new Short(value2));
                     pos += 2;
                     this.entries.add(thisEntry);
                     break;
                  }
               }
            }
         }
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final Vector getEntries() {
      return this.entries;
   }
}
