package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Unlike CommandReply replies, there is no 16-byte header and no status. The reply is a fixed 12
 * bytes from offset: a short, an int, a short, an int.
 */
public final class ShortIntPairResponse extends Reply {

   private short firstDeviceCode;
   private int firstDeviceAddress;
   private short secondDeviceCode;
   private int secondDeviceAddress;

   public ShortIntPairResponse(byte[] buffer, int offset) throws CommandException {
      try {
         this.firstDeviceCode = ByteUtils.readShort(buffer, offset);
         offset += 2;
         this.firstDeviceAddress = ByteUtils.readInt(buffer, offset);
         offset += 4;
         this.secondDeviceCode = ByteUtils.readShort(buffer, offset);
         offset += 2;
         this.secondDeviceAddress = ByteUtils.readInt(buffer, offset);
      } catch (Exception e) {
         throw new CommandException(2);
      }
   }

   public final short getFirstDeviceCode() {
      return this.firstDeviceCode;
   }

   public final int getFirstDeviceAddress() {
      return this.firstDeviceAddress;
   }

   public final short getSecondDeviceCode() {
      return this.secondDeviceCode;
   }

   public final int getSecondDeviceAddress() {
      return this.secondDeviceAddress;
   }
}
