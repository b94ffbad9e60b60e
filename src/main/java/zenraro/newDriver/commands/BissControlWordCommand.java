/*
 * Encodes a command whose body is one value byte, written after the header that Command.write
 * produces; the replyLength of 1 counts exactly that byte.
 */
package zenraro.newDriver.commands;

public final class BissControlWordCommand extends Command
{
  private byte value;

  public BissControlWordCommand(byte value)
  {
    super(-251068415, 7);

    replyLength = 1;
    this.value = value;
  }

  @Override
  public final int write(byte[] data, int offset) throws CommandException
  {
    try {
      offset = super.write(data, offset);
      data[offset] = value;
      offset++;

      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }


}
