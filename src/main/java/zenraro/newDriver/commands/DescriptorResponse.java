/*
 * Parses a reply body that begins with a 32-bit sapId. When the inherited length exceeds 4, a
 * flags byte follows, and with flag 0x04 or 0x02 set, an address descriptor and an unsigned 16-bit
 * port follow as well. A nonzero status leaves every field at its default.
 */
package zenraro.newDriver.commands;

import zenraro.newDriver.descriptors.AddressDescriptor;
import zenraro.newDriver.descriptors.Descriptor2;
import com.cytaria.polarcommons.ByteUtils;

public final class DescriptorResponse extends CommandReply
{
  private byte typeCode;
  private int sapId;
  private byte flags;
  private AddressDescriptor descriptor = null;
  private int port = 0;
  public DescriptorResponse(byte[] data, int offset) throws CommandException {
    super(data, offset);

    try {
      offset += 16;

      if (getStatus() == 0) {
        sapId = ByteUtils.readInt(data, offset);
        offset += 4;

        // typeCode records which form arrived: 0x65 when bytes follow the sapId, and 0x64 when the
        // body is the sapId alone.
        if (length > 4) {
          typeCode = 0x65;

          // Flags
          flags = data[offset];
          offset++;

          // Unless flag bit 0x04 or 0x02 is set, parsing stops here, leaving descriptor null and
          // port 0.
          if ((flags & 0x04) != 0x04 && (flags & 0x02) != 0x02)
            return;

          // Descriptor
          descriptor = (AddressDescriptor) Descriptor2.parse(data, offset);
          // A parsed descriptor of any other class fails the AddressDescriptor cast and becomes
          // CommandException(2).
          offset += descriptor.size();

          // Port
          port = ByteUtils.readShort(data, offset) & 0xFFFF;
          offset += 2;
        }
        else {
          typeCode = 0x64;
        }
      }
    } catch (Exception e) {
      throw new CommandException(2);
    }
  }

  public final int getSapId()
  {
    return sapId;
  }

  public final byte getFlags() {
    return flags;
  }

  public final AddressDescriptor getDescriptor() {
    return descriptor;
  }
  
  public final int getPort() {
    return port;
  }

  public final byte getTypeCode() {
    return typeCode;
  }

}
