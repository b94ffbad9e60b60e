/*
 * Sends two flag bytes after a header of four 4-byte integers written directly in the order
 * command code, option, data length, reply length. replyLength is not assigned in this class, so
 * the written value is whatever the superclass constructor set. Any write failure becomes
 * CommandException(3).
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ReportCommand extends Command
{
  private byte flagA;
  private byte flagB;
  
  public ReportCommand(byte flagA, byte flagB)
  {
    super(150994958, 0, 2);
    
    this.flagA = flagA;
    this.flagB = flagB;
  }

  @Override
  public final int write(byte[] data, int offset) throws CommandException
  {
    try {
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
