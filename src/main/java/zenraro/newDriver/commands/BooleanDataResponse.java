/*
 * Reads a flag byte and copies the remaining length - 1 payload bytes into data; nothing is set
 * when status is non-zero.
 */
package zenraro.newDriver.commands;

public final class BooleanDataResponse extends CommandReply {

   private boolean enabled;
   private byte[] data;

   public BooleanDataResponse(byte[] buffer, int offset) throws CommandException {
      super(buffer, offset);
      int pos = offset + 16;
      try {
         if (this.status != 0) {
            return;
         }
         // A byte of 0 gives true; any other value gives false.
         this.enabled = buffer[pos++] == 0;
         // A length of 0 gives a negative array size, which is rethrown as CommandException(2).
         this.data = new byte[this.length - 1];
         System.arraycopy(buffer, pos, this.data, 0, this.length - 1);
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final byte[] getData() {
      return this.data;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }
}
