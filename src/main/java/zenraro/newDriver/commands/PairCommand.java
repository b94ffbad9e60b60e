/*
 * Encodes a command whose body is a table id byte followed by a section id byte; the constructor
 * always overwrites the 0xFF field defaults.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class PairCommand extends Command
{
  private byte tableId = (byte) 0xFF;
  private byte sectionId = (byte) 0xFF;
  
  public PairCommand(byte tableId, byte sectionId)
  {
    super(150995011, 0);
    
    this.tableId = tableId;
    this.sectionId = sectionId;
    // Two bytes, one per id, written after the 16-byte header.
    this.replyLength = 2;
  }

  /**
   * Writes the four 4-byte header ints itself instead of calling Command.write, then the two ids,
   * and returns offset + 18.
   */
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
      data[offset++] = tableId;
      data[offset++] = sectionId;

      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }
}
