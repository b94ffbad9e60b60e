package zenraro.newDriver.commands;

public final class ModifyOutputCommand extends Command
{
  private SocketAddressInfo payload;
  private byte outputId = 0;

  public ModifyOutputCommand(SocketAddressInfo payload, byte outputId)
  {
    super(150994978, 0x00000000);
    
    // The extra byte is for the output id, which write places before the payload. The payload's
    // size covers the rest.
    replyLength = payload.size() + 1;
    this.payload = payload;  
    this.outputId = outputId;
  }
  
  @Override
  public final int write(byte[] data, int offset) throws CommandException
  {
    try {
      offset = super.write(data, offset);
      
      data[offset] = outputId;
      offset++;
      
      offset = payload.write(data, offset);
      
      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }
}
