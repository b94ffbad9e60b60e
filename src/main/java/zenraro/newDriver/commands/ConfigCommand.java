/*
 * Builds a command whose body is a kind byte, a subKind byte and a DataBlock. The block is encoded
 * compactly when bodyType is 1 and with descriptors for any other value. The constructor sizes the
 * reply and write encodes the body using the same choice, so both depend on bodyType staying
 * unchanged.
 */
package zenraro.newDriver.commands;

public final class ConfigCommand extends Command {
   private byte kind;
   private byte subKind;
   private DataBlock body;
   private int bodyType = -1;

   public ConfigCommand(byte kind, byte subKind, DataBlock body, int bodyType) {
      super(150995042);
      this.kind = kind;
      this.subKind = subKind;
      this.body = body;
      this.bodyType = bodyType;
      // A null body throws NullPointerException here, before any write.
      switch(bodyType) {
         case 1:
            // The 2 covers the kind and subKind bytes, so a compact size of 10 gives a reply
            // length of 12.
            this.replyLength = 2 + body.getCompactSize();
            break;
         default:
            this.replyLength = 2 + body.getSizeWithDescriptors();
      }

   }

   @Override
   public final int write(byte[] buffer, int offset) throws CommandException {
      int pos = 0;

      try {
         pos = super.write(buffer, offset);
         buffer[pos++] = this.kind;
         buffer[pos++] = this.subKind;
         switch(this.bodyType) {
            case 1:
               // The body writer returns the next free position, which becomes this method's
               // result.
               pos = this.body.writeCompact(buffer, pos);
               break;
            default:
               pos = this.body.writeWithDescriptors(buffer, pos);
         }
      } catch (Exception e) {
         throw new CommandException(3);
      }

      return pos;
   }
}
