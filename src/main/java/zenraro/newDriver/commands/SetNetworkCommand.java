/*
 * Encodes a command whose body is a length-prefixed text made from name and label, followed by a
 * flags byte, an address family byte with a 4- or 16-byte address, a 16-bit port, a 32-bit timeout
 * and a priority byte. write emits its own 16-byte header rather than calling Command.write.
 */
package zenraro.newDriver.commands;

import zenraro.tables.descriptor.TextDescriptor3;
import com.cytaria.polarcommons.ByteUtils;

public final class SetNetworkCommand extends Command
{
  private String name;
  private String label;
  private byte flags;
  private byte addressFamily;
  private byte[] address;
  private int port;
  private int timeout;
  private byte priority;
  
  public SetNetworkCommand(String name, String label, byte flags, byte addressFamily,  byte[] address, int port, int timeout, byte priority)
  {
    super(150994944, 0x00000005);
    
    // replyLength counts the body bytes that write appends; with a 6-byte encoded text, family
    // 0x01 gives 1 + 6 + 1 + 1 + 4 + 2 + 4 + 1 = 20, and any other family gives 32.
    if (addressFamily == 0x01)
      replyLength = 1 + TextDescriptor3.getEncodedLength(name, label) + 1 + 1 + 4 + 2 + 4 + 1;
    else
      replyLength = 1 + TextDescriptor3.getEncodedLength(name, label) + 1 + 1 + 16 + 2 + 4 + 1;
    
    this.name = name;
    this.label = label;
    this.flags = flags;
    this.addressFamily = addressFamily;
    this.address = address;
    this.port = port;
    this.timeout = timeout;
    this.priority = priority;
  }
  
  @Override
  public final int write(byte[] data, int offset) throws CommandException
  {
    try {
      ByteUtils.putInt(data, offset, this.commandCode);
      offset += 4;
      ByteUtils.putInt(data, offset, option);
      offset += 4;
      ByteUtils.putInt(data, offset, dataLength);
      offset += 4;
      ByteUtils.putInt(data, offset, replyLength);
      offset += 4;

      short len = TextDescriptor3.getEncodedLength(name, label);

      // Only the low 8 bits of len are stored in the length byte, while arraycopy still copies all
      // len encoded bytes.
      data[offset] = (byte) len;
      offset++;

      byte[] encoded = TextDescriptor3.encodeText(name, label);

      System.arraycopy(encoded, 0, data, offset, len);

      offset += len;
      data[offset] = flags;
      offset++;
      
      data[offset] = addressFamily;
      offset++;
      
      // The address array must hold at least 4 or 16 bytes for its family; a shorter one makes
      // arraycopy throw, which becomes CommandException(3).
      if (addressFamily == 0x01) {
        System.arraycopy(address, 0, data, offset, 4);
        offset += 4;
      } else {
        System.arraycopy(address, 0, data, offset, 16);
        offset += 16;
      }
        
      // The cast keeps the low 16 bits, so port 65535 is written as 0xFFFF.
      ByteUtils.putShort(data, offset, (short) port);
      offset += 2;

      ByteUtils.putInt(data, offset, timeout);
      offset += 4;
      
      data[offset] = priority;
      offset++;
      
      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  } 

}
