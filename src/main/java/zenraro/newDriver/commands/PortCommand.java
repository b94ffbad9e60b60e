/*
 * Encodes a command built with the single-argument Command constructor, whose 4-byte body is a
 * port.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class PortCommand extends Command
{
  private int port;
  
  public PortCommand(int commandCode, int port) 
  {
    super(commandCode);
    
    replyLength = 4;
    this.port = port;
  }
  
  @Override
  public final int write(byte[] data, int offset) throws CommandException
  {
    try {
      offset = super.write(data, offset);
      
      // Written little-endian, so 8080 (0x1F90) becomes 90 1F 00 00.
      ByteUtils.putIntLittleEndian(data, offset, port);
      offset += 4;

      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }

}
