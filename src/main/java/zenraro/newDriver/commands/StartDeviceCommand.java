/*
 * Sends the header written by super.write followed by one value byte, and expects a 1-byte reply.
 */
package zenraro.newDriver.commands;

public final class StartDeviceCommand extends Command {

   private byte value;

   public StartDeviceCommand(byte value) {
      super(2);
      this.replyLength = 1;
      this.value = value;
   }

   @Override
   public final int write(byte[] buffer, int offset) throws CommandException {
      int pos = 0;
      try {
         // super.write returns the position after the header, which is where the value byte goes.
         pos = super.write(buffer, offset);
         buffer[pos++] = this.value;
      } catch (Exception e) {
         throw new CommandException(3);
      }
      return pos;
   }
}
