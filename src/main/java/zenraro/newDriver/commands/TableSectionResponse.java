/*
 * On status 0, parses an EntryRecord starting 16 bytes past offset; otherwise payload stays null.
 */
package zenraro.newDriver.commands;

public final class TableSectionResponse extends CommandReply {

   private EntryRecord payload;

   public TableSectionResponse(byte[] buffer, int offset) throws CommandException {
      super(buffer, offset);
      int pos = offset + 16;
      try {
         if (this.status == 0) {
            // Any exception from EntryRecord parsing is rethrown as CommandException(2).
            this.payload = new EntryRecord(buffer, pos);
         }
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final EntryRecord getPayload() {
      return this.payload;
   }
}
