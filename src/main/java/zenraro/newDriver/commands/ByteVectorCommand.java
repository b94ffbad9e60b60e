/*
 * Writes each element of a vector of Byte objects as one byte, in index order, after the inherited
 * header; the reply length is the element count.
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class ByteVectorCommand extends Command {

   private Vector values = null;

   public ByteVectorCommand(Vector values) {
      super(5, 5500);
      this.values = values;
      this.replyLength = values.size();
   }

   @Override
   public final int write(byte[] buffer, int offset) throws CommandException {
      int pos = 0;
      try {
         pos = super.write(buffer, offset);
         for (int i = 0; i < this.values.size(); ++i) {
            // An element that is null or not a Byte throws here and surfaces as
            // CommandException(3).
            buffer[pos++] = ((Byte)this.values.get(i)).byteValue();
         }
      } catch (Exception e) {
         throw new CommandException(3);
      }
      return pos;
   }
}
