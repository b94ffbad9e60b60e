package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Unlike CommandReply replies, there is no 16-byte header and no status. The reply is a fixed 12
 * bytes from offset: a short, an int, a short, an int.
 */
public final class ShortIntPairResponse extends Reply {

   private short version;
   private int timestamp;
   private short port;
   private int address;

   public ShortIntPairResponse(byte[] buffer, int offset) throws CommandException {
      try {
         this.version = ByteUtils.readShort(buffer, offset);
         offset += 2;
         this.timestamp = ByteUtils.readInt(buffer, offset);
         offset += 4;
         this.port = ByteUtils.readShort(buffer, offset);
         offset += 2;
         this.address = ByteUtils.readInt(buffer, offset);
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final short getVersion() {
      return this.version;
   }

   public final int getTimestamp() {
      return this.timestamp;
   }

   public final short getPort() {
      return this.port;
   }

   public final int getAddress() {
      return this.address;
   }
}
