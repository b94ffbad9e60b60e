/*
 * Writes the inherited header followed by two bytes, first then second, and declares a two-byte
 * reply length.
 */
package zenraro.newDriver.commands;

public final class TwoByteCommand extends Command {

   private byte first;
   private byte second;

   public TwoByteCommand(byte first, byte second) {
      super(-251199487);
      this.first = first;
      this.second = second;
      this.replyLength = 2;
   }

   @Override
   public final int write(byte[] buffer, int offset) throws CommandException {
      int pos = 0;
      try {
         pos = super.write(buffer, offset);
         buffer[pos++] = this.first;
         buffer[pos++] = this.second;
      } catch (Exception e) {
         throw new CommandException(3);
      }
      // The result is the position just past the second byte.
      return pos;
   }
}
