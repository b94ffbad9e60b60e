/*
 * Keeps the first payload byte as flag; with a non-zero status the flag stays 0, which looks the
 * same as a zero byte.
 */
package zenraro.newDriver.commands;

public final class FlagByteResponse extends CommandReply {

   private byte flag;

   public FlagByteResponse(byte[] buffer, int offset) throws CommandException {
      super(buffer, offset);
      int pos = offset + 16;
      try {
         if (this.status != 0) {
            return;
         }
         this.flag = buffer[pos];
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final byte getFlag() {
      return this.flag;
   }
}
