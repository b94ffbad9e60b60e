/*
 * Keeps the first payload byte, 16 bytes past offset, as value; a non-zero status leaves it at 0,
 * the same as a zero byte.
 */
package zenraro.newDriver.commands;

public final class ByteResponse extends CommandReply {

   private byte value;

   public ByteResponse(byte[] buffer, int offset) throws CommandException {
      super(buffer, offset);
      int pos = offset + 16;
      try {
         if (this.status != 0) {
            return;
         }
         this.value = buffer[pos];
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final byte getValue() {
      return this.value;
   }
}
