/*
 * Reads a count byte and that many bytes into values, leaving values null when status is non-zero.
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class OptionalByteListResponse extends CommandReply {

   private Vector values;
   private byte count;

   public OptionalByteListResponse(byte[] buffer, int offset) throws CommandException {
      super(buffer, offset);
      int pos = offset + 16;
      try {
         if (this.status != 0) {
            return;
         }
         this.count = buffer[pos++];
         // A count of 0, or a negative count from a byte above 127, also leaves values null rather
         // than an empty vector.
         if (this.count > 0) {
            this.values = new Vector(0);
            for (int i = 0; i < this.count; ++i) {
               this.values.add(Byte.valueOf(buffer[pos++]));
            }
         }
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final Vector getValues() {
      return this.values;
   }
}
