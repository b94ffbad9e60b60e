package zenraro.newDriver.commands;

public final class ModifyOutputCommand extends Command
{
  private SocketAddressInfo payload;
  private byte code = 0;

  public ModifyOutputCommand(SocketAddressInfo payload, byte code)
  {
    super(150994978, 0x00000000);
    
    // The extra byte is for code, which write places before the payload. The payload's size covers
    // the rest.
    replyLength = payload.size() + 1;
    this.payload = payload;  
    this.code = code;
  }
  
  @Override
  public final int write(byte[] data, int offset) throws CommandException
  {
    try {
      offset = super.write(data, offset);
      
      data[offset] = code;
      offset++;
      
      offset = payload.write(data, offset);
      
      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }
}
