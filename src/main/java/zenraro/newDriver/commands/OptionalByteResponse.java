/*
 * Keeps the first payload byte as value; the -1 default marks a non-zero status, though a payload
 * byte of -1 reads the same.
 */
package zenraro.newDriver.commands;

public final class OptionalByteResponse extends CommandReply {

   private byte value = -1;

   public OptionalByteResponse(byte[] buffer, int offset) throws CommandException {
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
