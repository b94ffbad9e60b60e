/*
 * Serializes a multiplex bridge configuration after the inherited command header. The fields go
 * out in this order: mode, destination address and port, bandwidth, output transmission settings,
 * slot, buffer, delay, then source address and port. An address equal to the InetAddress given at
 * construction, or a missing source address, is written as four zero bytes.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.dao.TransmissionSettings;
import java.net.InetAddress;

public final class BridgeConfigCommand extends Command {

   private MultiplexBridgeConfig bridge = null;
   private InetAddress address = null;

   public BridgeConfigCommand(MultiplexBridgeConfig bridge, InetAddress address) {
      super(-251527146);
      this.bridge = bridge;
      this.address = address;
      // The body adds up to 1+4+2+4+4+7+1+4+4+4+2 = 37 bytes, which matches the fields written
      // below.
      this.replyLength = 37;
   }

   @Override
   public final int write(byte[] buffer, int offset) throws CommandException {
      int pos = 0;
      try {
         pos = super.write(buffer, offset);
         // Body fields start at the position returned by the header write, not at offset.
         buffer[pos++] = bridge.getMode();
         // an address equal to the given one is sent as all zeros
         if (this.bridge.getAddress().equals(this.address)) {
            System.arraycopy(new byte[4], 0, buffer, pos, 4);
         } else {
            System.arraycopy(bridge.getAddress().getAddress(), 0, buffer, pos, 4);
         }
         pos += 4;
         ByteUtils.putShort(buffer, pos, (short)bridge.getPort());
         pos += 2;
         ByteUtils.putInt(buffer, pos, bridge.getBandwidth());
         pos += 4;
         TransmissionSettings ts = bridge.getOutputConfig();
         // The symbol rate is scaled by 1000 before it is sent, so 6900 is written as 6900000.
         ByteUtils.putInt(buffer, pos, ts.getSymbolRate() * 1000);
         pos += 4;
         // Seven single-byte transmission settings follow in a fixed order; the bandwidth is cast
         // down to a byte.
         buffer[pos++] = ts.getCodeRate();
         buffer[pos++] = ts.getConstellation();
         buffer[pos++] = ts.getHierarchy();
         buffer[pos++] = ts.getFecOuter();
         buffer[pos++] = ts.getFecInner();
         buffer[pos++] = (byte)ts.getBandwidth();
         buffer[pos++] = ts.getGuardInterval();
         buffer[pos++] = bridge.getSlot();
         ByteUtils.putInt(buffer, pos, bridge.getBuffer());
         pos += 4;
         ByteUtils.putInt(buffer, pos, bridge.getDelay());
         pos += 4;
         InetAddress add;
         if ((add = bridge.getSourceAddress()) == null || add.equals(address)) {
            System.arraycopy(new byte[4], 0, buffer, pos, 4);
         } else {
            System.arraycopy(add.getAddress(), 0, buffer, pos, 4);
         }
         pos += 4;
         ByteUtils.putShort(buffer, pos, (short)bridge.getSourcePort());
         pos += 2;
      } catch (Exception e) {
         // Any failure is reported as CommandException(3), including a null bridge, a null bridge
         // address or a null output config.
         throw new CommandException(3);
      }
      return pos;
   }
}
