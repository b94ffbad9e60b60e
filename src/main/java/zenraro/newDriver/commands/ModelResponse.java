/*
 * On status 0, fills a TableDescriptor from the payload, choosing the layout by variant, then
 * reads modelType from the byte just after it.
 */
package zenraro.newDriver.commands;

public final class ModelResponse extends CommandReply {

   private TableDescriptor model;
   private byte modelType;

   public ModelResponse(byte[] buffer, int offset) throws CommandException {
      super(buffer, offset);
      int pos = offset + 16;
      try {
         if (this.status != 0) {
            return;
         }
         this.model = new TableDescriptor();
         // Variant 0 uses readEntries and fullSize, and variant 1 uses readExtended and
         // fullSizeWithExtras; any other variant leaves the descriptor unread and takes modelType
         // from the first payload byte.
         switch (this.variant) {
            case 0:
               this.model.readEntries(buffer, pos);
               pos += this.model.fullSize();
               break;
            case 1:
               this.model.readExtended(buffer, pos);
               pos += this.model.fullSizeWithExtras();
         }
         this.modelType = buffer[pos];
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final TableDescriptor getModel() {
      return this.model;
   }

   public final byte getModelType() {
      return this.modelType;
   }
}
