/*
 * Sends a single byte after the inherited header with a reply length of 1, passing both
 * constructor numbers to Command as given.
 */
package zenraro.newDriver.commands;

public final class ByteValueCommand extends Command {

   private byte value;

   public ByteValueCommand(byte value) {
      super(-251199488, 156);
      this.value = value;
      this.replyLength = 1;
   }

   @Override
   public final int write(byte[] buffer, int offset) throws CommandException {
      int pos = 0;
      try {
         pos = super.write(buffer, offset);
         buffer[pos++] = this.value;
      } catch (Exception e) {
         throw new CommandException(3);
      }
      // The result is the position just past the value byte.
      return pos;
   }
}
