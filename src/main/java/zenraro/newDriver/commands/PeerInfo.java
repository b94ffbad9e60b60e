/*
 * Parses a reply body that describes one peer: a length-prefixed text, an address type, an address
 * family with a 4- or 16-byte address, a port, an interval, a priority and an enabled byte. A
 * nonzero status leaves every field unset.
 */
package zenraro.newDriver.commands;

import zenraro.tables.descriptor.TextDescriptor3;
import com.cytaria.polarcommons.ByteUtils;

public final class PeerInfo extends CommandReply
{
 private String name;
 private String alias;
 private byte addressType;
 private byte addressFamily;
 private byte[] address;
 
  private short port;
  private int interval;
  private byte priority;
  private byte enabled;
 
 public PeerInfo(byte[] data, int offset) throws CommandException
 {
    super(data, offset);
    
    try {
      offset += 16;

      if (getStatus() == 0) {
        // String
        short len = (short) (data[offset] & 0xFF);

        offset++;

        byte[] b = new byte[len];

        System.arraycopy(data, offset, b, 0, len);

        // The same len bytes feed both decodeText and getCharsetName, so name and alias both come
        // from one text field, whose masked length byte ranges from 0 to 255.
        name = TextDescriptor3.decodeText(b, len);
        alias = TextDescriptor3.getCharsetName(b, len);
        
        offset += len;
        
        // Address type and family
        addressType = data[offset];
        offset++;
        
        addressFamily = data[offset];
        offset++;
        
        // Family 0x01 takes 4 address bytes and any other value takes 16; for example, family 0x01
        // with a 5-byte text makes a 20-byte body.
        if (addressFamily == 0x01) {
          address = new byte[4];
          
          System.arraycopy(data, offset, address, 0, 4);
          
          offset += 4;
        } else {
          address = new byte[16];
          
          System.arraycopy(data, offset, address, 0, 16);
          
          offset += 16;
        }
        
        // Port
        port = ByteUtils.readShort(data, offset);
        // The port was read as a signed short without masking, so 0x1F90 gives 8080 but 0xFFFF
        // gives -1.
        offset += 2;
        
        // Interval
        interval = ByteUtils.readInt(data, offset);
        offset += 4;
        
        // Priority
        priority = data[offset];
        offset++;
        
        // Enabled
        enabled = data[offset];
      }
    } catch (Exception e) {
      throw new CommandException(2);
    }
  }

  public final String getName()
  {
    return name;
  }

  public final String getAlias()
  {
    return alias;
  }

  public final byte getAddressType()
  {
    return addressType;
  }

  public final byte[] getAddress()
  {
    return address;
  }

  public final short getPort()
  {
    return port;
  }

  public final int getInterval()
  {
    return interval;
  }

  public final byte getPriority() {
    return priority;
  }

  public final byte getEnabled() {
    return enabled;
  }

}
