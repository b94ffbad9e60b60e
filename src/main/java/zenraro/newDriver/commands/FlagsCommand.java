/*
 * Sends two flag bytes after a 16-byte header that write builds itself. The header is the
 * inherited commandCode, option, dataLength and replyLength, each written as a 4-byte int in that
 * order.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class FlagsCommand extends Command {

   /**
    * The constructor always replaces these -1 defaults.
    */
   private byte flagA = -1;
   private byte flagB = -1;

   public FlagsCommand(byte flagA, byte flagB) {
      super(150995009, 28000);
      this.flagA = flagA;
      this.flagB = flagB;
      this.replyLength = 2;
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
         buffer[offset++] = this.flagA;
         buffer[offset++] = this.flagB;
      } catch (Exception e) {
         throw new CommandException(3);
      }
      // Returns offset plus 18: sixteen header bytes and the two flags.
      return offset;
   }
}
