/*
 * Writes the four inherited header ints (commandCode, option, dataLength and replyLength) itself,
 * without calling the inherited write, and then one value byte. replyLength is sent as inherited,
 * because this class never sets it.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class FourIntByteCommand extends Command {

   private byte value;

   public FourIntByteCommand(byte value) {
      super(150994949, 0, 1);
      this.value = value;
   }

   @Override
   public final int write(byte[] buffer, int offset) throws CommandException {
      try {
         ByteUtils.putInt(buffer, offset, this.commandCode);
         offset += 4;
         ByteUtils.putInt(buffer, offset, this.option);
         offset += 4;
         ByteUtils.putInt(buffer, offset, this.dataLength);
         offset += 4;
         ByteUtils.putInt(buffer, offset, this.replyLength);
         offset += 4;
         buffer[offset++] = this.value;
      } catch (Exception e) {
         throw new CommandException(3);
      }
      // The result is offset plus 17, just past the value byte.
      return offset;
   }
}
