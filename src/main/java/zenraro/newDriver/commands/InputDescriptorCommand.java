/*
 * Builds a command whose write emits four 4-byte header ints (command code, option, data length,
 * reply length) followed by the PeerAddress bytes, and returns the offset just past them.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class InputDescriptorCommand extends Command {

   private PeerAddress payload;

   public InputDescriptorCommand(PeerAddress payload) {
      super(150994952, 1);
      this.payload = payload;
      // The reply length equals the address size; a null payload throws NullPointerException here,
      // outside any catch.
      this.replyLength = payload.getSize();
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
         this.payload.write(buffer, offset);
         offset += this.payload.getSize();
      } catch (Exception e) {
         throw new CommandException(3);
      }
      return offset;
   }
}
