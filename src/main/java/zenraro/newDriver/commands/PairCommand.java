/*
 * Command that writes four 4-byte header integers (command code, option, data length, reply
 * length) followed by two flag bytes, with replyLength set to 2 to match them.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class PairCommand extends Command
{
  /**
   * The constructor overwrites these 0xFF defaults, so each instance carries the flags passed in.
   */
  private byte flagA = (byte) 0xFF;
  private byte flagB = (byte) 0xFF;
  
  public PairCommand(byte flagA, byte flagB)
  {
    super(150995011, 0);
    
    this.flagA = flagA;
    this.flagB = flagB;
    this.replyLength = 2;
  }

  @Override
  public final int write(byte[] data, int offset) throws CommandException
  {
    try {
      // The header is written directly instead of through super.write; a buffer shorter than 18
      // bytes from offset causes CommandException(3).
      ByteUtils.putInt(data, offset, commandCode);
      offset += 4;
      ByteUtils.putInt(data, offset, option);
      offset += 4;
      ByteUtils.putInt(data, offset, dataLength);
      offset += 4;
      ByteUtils.putInt(data, offset, replyLength);
      offset += 4;
      data[offset++] = flagA;
      data[offset++] = flagB;

      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }
}
