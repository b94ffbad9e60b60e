/*
 * Writes a bare 4-byte int with no code or option header, matching headerSize of 4, so write
 * returns offset plus 4.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ReadingTimeoutCommand extends BaseCommand {

   private int value;

   public ReadingTimeoutCommand(int value) {
      this.value = value;
   }

   @Override
   public final int headerSize() {
      return 4;
   }

   @Override
   public final int write(byte[] buffer, int offset) throws CommandException {
      try {
         ByteUtils.putInt(buffer, offset, this.value);
         offset += 4;
      } catch (Exception e) {
         throw new CommandException(3);
      }
      return offset;
   }
}
