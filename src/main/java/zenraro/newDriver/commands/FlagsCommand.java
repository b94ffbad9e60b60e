package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class FlagsCommand extends Command {

   private byte tableId = -1;
   private byte sectionId = -1;

   public FlagsCommand(byte tableId, byte sectionId) {
      super(150995009, 28000);
      this.tableId = tableId;
      this.sectionId = sectionId;
      this.replyLength = 2;
   }

   @Override
   public final int write(byte[] buffer, int offset) throws CommandException {
      try {
         // The header is written here directly: code, option, data length and reply length, 4
         // bytes each. The table and section ids follow, 18 bytes in all.
         ByteUtils.putInt(buffer, offset, this.commandCode);
         offset += 4;
         ByteUtils.putInt(buffer, offset, this.option);
         offset += 4;
         ByteUtils.putInt(buffer, offset, this.dataLength);
         offset += 4;
         ByteUtils.putInt(buffer, offset, this.replyLength);
         offset += 4;
         buffer[offset++] = this.tableId;
         buffer[offset++] = this.sectionId;
      } catch (Exception e) {
         throw new CommandException(3);
      }
      return offset;
   }
}
