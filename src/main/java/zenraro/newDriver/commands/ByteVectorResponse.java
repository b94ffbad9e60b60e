/*
 * Reads a count byte and that many bytes, boxed into values; values stays null when status is
 * non-zero, and only the count has a getter.
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class ByteVectorResponse extends CommandReply {

   private Vector values;
   private byte count;

   public ByteVectorResponse(byte[] buffer, int offset) throws CommandException {
      super(buffer, offset);
      // payload starts after the 16-byte header
      int pos = offset + 16;
      try {
         if (this.status == 0) {
            // The count is signed: a byte of 0x80 reads as -128, the Vector constructor rejects
            // that negative capacity, and the result is CommandException(2).
            this.count = buffer[pos++];
            this.values = new Vector(this.count);
            for (int i = 0; i < this.count; ++i) {
               this.values.add(new Byte(buffer[pos++]));
            }
         }
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final byte getCount() {
      return this.count;
   }
}
