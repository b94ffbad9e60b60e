/*
 * Parses a reply body into a MultiplexBridgeConfig and its output TransmissionSettings, reading
 * the fields in a fixed order. A nonzero status leaves settings null, so getSettings returns null
 * for failed replies. Any read past the end of the array becomes CommandException(2).
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.bridgemod.MultiplexBridgeConfig;
import com.cytaria.polarplusmanager.dao.TransmissionSettings;
import java.net.InetAddress;

public final class BridgeInfo extends CommandReply
{
  private MultiplexBridgeConfig settings = null;
  
  public BridgeInfo(byte[] data, int offset) throws CommandException
  {
    super(data, offset);
    
    try {
      // The body starts 16 bytes past offset; getStatus is inherited from CommandReply.
      offset += 16;
      
      if (getStatus() != 0)
        return;
      
      settings = new MultiplexBridgeConfig();
      
      // Mode
      byte b = data[offset];
      offset++;
      
      settings.setMode(b);
      
      // IP address
      byte[] addr = new byte[4];
      
      System.arraycopy(data, offset, addr, 0, addr.length);
      
      // An address that cannot be built is stored as null instead of failing the whole parse.
      try {
        settings.setAddress(InetAddress.getByAddress(addr));
      } catch (Exception e) {
        settings.setAddress((InetAddress) null);
      }
      
      // A 16-bit port comes next, masked with 0xFFFF so that 0xFFFF reads as 65535 rather than -1.
      offset += addr.length;
      
      // Port
      settings.setPort(ByteUtils.readShort(data, offset) & 0xFFFF);
      offset += 2;
      
      // Bandwidth
      settings.setBandwidth(ByteUtils.readInt(data, offset));
      offset += 4;
      
      TransmissionSettings output = settings.getOutputConfig();
      
      // Symbol rate
      output.setSymbolRate(ByteUtils.readInt(data, offset) / 1000);
      // The symbol rate just read was divided by 1000 with integer truncation, so 27500900 is
      // stored as 27500.
      offset += 4;
      
      output.setCodeRate(data[offset]);
      offset++;
      output.setConstellation(data[offset]);
      offset++;
      output.setHierarchy(data[offset]);
      offset++;
      output.setFecOuter(data[offset]);
      offset++;
      output.setFecInner(data[offset]);
      offset++;
      
      // Unlike the signed bytes around it, this byte is masked, so 0xC8 is stored as 200 rather
      // than -56.
      output.setBandwidth(data[offset] & 0xFF);
      offset++;
      
      output.setGuardInterval(data[offset]);
      offset++;
      
      settings.setSlot(data[offset]);
      offset++;
      
      // Buffer
      settings.setBuffer(ByteUtils.readInt(data, offset));
      offset += 4;
      
      // Delay
      settings.setDelay(ByteUtils.readInt(data, offset));
      offset += 4;
      
      // Source IP address
      System.arraycopy(data, offset, addr, 0, addr.length);
      
      // The addr array is reused: the copy above overwrites the destination address bytes, which
      // were already turned into an InetAddress.
      try {
        settings.setSourceAddress(InetAddress.getByAddress(addr));
      } catch (Exception e) {
        settings.setSourceAddress((InetAddress) null);
      }
      
      // With the source port that follows, the body read here totals 37 bytes.
      offset += 4;
      
      // Source Port
      settings.setSourcePort(ByteUtils.readShort(data, offset) & 0xFFFF);
    } catch (Exception e) {
      throw new CommandException(2);
    }
  }
  
  public final MultiplexBridgeConfig getSettings()
  {
    return settings;
  }
  
}
