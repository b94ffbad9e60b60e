/*
 * Parses a block with no 16-byte command header: a 4-byte status that must be 1, a 4-byte length,
 * then that many data bytes.
 */
package zenraro.newDriver.commands;

import com.cytaria.commons.ByteUtils;

public final class DataBlockResponse extends ResponseBody {

   private int status;
   private int length;
   private byte[] data;

   public DataBlockResponse(byte[] buffer, int offset) throws CommandException {
      try {
         this.status = ByteUtils.readInt(buffer, offset);
         offset += 4;
         // Here 1 means success, unlike the status 0 checked by CommandReply replies.
         if (this.status != 1) {
            throw new CommandException(2);
         }
         this.length = ByteUtils.readInt(buffer, offset);
         offset += 4;
         // A length of 0 or less leaves data null, while getLength still reports the length.
         if (this.length > 0) {
            this.data = new byte[this.length];
            System.arraycopy(buffer, offset, this.data, 0, this.length);
         }
      } catch (CommandException e) {
         throw e;
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final int getLength() {
      return this.length;
   }

   public final byte[] getData() {
      return this.data;
   }
}
