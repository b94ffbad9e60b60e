/*
 * Copies the whole payload, length bytes from 16 past offset, into data; data stays null when
 * status is non-zero.
 */
package zenraro.newDriver.commands;

public final class ByteArrayResponse extends CommandReply {

   private byte[] data;

   public ByteArrayResponse(byte[] buffer, int offset) throws CommandException {
      super(buffer, offset);
      int pos = offset + 16;
      try {
         if (this.status != 0) {
            return;
         }
         this.data = new byte[this.length];
         // A buffer shorter than the stated length makes the copy fail, which surfaces as
         // CommandException(2).
         System.arraycopy(buffer, pos, this.data, 0, this.length);
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final byte[] getData() {
      return this.data;
   }
}
