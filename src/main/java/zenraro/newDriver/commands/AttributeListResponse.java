/*
 * Parses a payload, 16 bytes past offset, made of a count byte and that many FileTransfer records,
 * kept in order in items.
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class AttributeListResponse extends CommandReply {

   private byte count;
   /**
    * Starts empty, so getItems never returns null, even when status is non-zero.
    */
   private Vector items = new Vector(0);

   public AttributeListResponse(byte[] buffer, int offset) throws CommandException {
      super(buffer, offset);
      int pos = offset + 16;
      try {
         if (this.status == 0) {
            this.count = buffer[pos++];
            FileTransfer item = null;
            for (int i = 0; i < this.count; ++i) {
               item = new FileTransfer(buffer, pos, false);
               // Each record moves pos on by computeSize() - 1, so a size of 10 moves pos 9 bytes.
               pos += item.computeSize() - 1;
               this.items.add(item);
            }
         }
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final Vector getItems() {
      return this.items;
   }
}
