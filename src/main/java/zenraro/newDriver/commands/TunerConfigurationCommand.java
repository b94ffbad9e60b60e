/*
 * Writes the header from super.write and then the raw payload bytes, returning the offset after
 * them; the reply length is set to the payload length.
 */
package zenraro.newDriver.commands;

public final class TunerConfigurationCommand extends Command {

   private byte[] payload;

   public TunerConfigurationCommand(byte[] payload) {
      super(-251396093, 1);
      this.payload = payload;
      // A null payload throws NullPointerException here, before any write.
      this.replyLength = payload.length;
   }

   @Override
   public final int write(byte[] buffer, int offset) throws CommandException {
      int pos = 0;
      try {
         pos = super.write(buffer, offset);
         System.arraycopy(this.payload, 0, buffer, pos, this.payload.length);
         pos += this.payload.length;
      } catch (Exception e) {
         throw new CommandException(3);
      }
      return pos;
   }
}
