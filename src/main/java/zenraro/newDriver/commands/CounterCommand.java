/*
 * Command whose write emits four 4-byte integers (command code, option, data length, reply length)
 * followed by a single flag byte, and returns the offset just past that byte.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class CounterCommand extends Command
{
  private byte flag;

  public CounterCommand(byte flag) 
  {
    super(150994945, 0x0000016E, 1);

    this.flag = flag;
  }

  @Override
  public final int write(byte[] data, int offset) throws CommandException
  {
    try {
      // The header is written here field by field instead of through super.write; a buffer too
      // short for 17 bytes raises an exception reported as CommandException(3).
      ByteUtils.putInt(data, offset, commandCode);
      offset += 4;
      ByteUtils.putInt(data, offset, option);
      offset += 4;
      ByteUtils.putInt(data, offset, dataLength);
      offset += 4;
      ByteUtils.putInt(data, offset, replyLength);
      offset += 4;
      data[offset++] = flag;

      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }
}
