/*
 * Command whose body is an IpAddressInfo payload written right after the inherited header, with
 * replyLength set to the payload's size. write returns the offset past the payload and wraps
 * failures as CommandException(3).
 */
package zenraro.newDriver.commands;

public final class WrapperCommand extends Command
{
  private IpAddressInfo payload;
  
  public WrapperCommand(IpAddressInfo payload)
  {
    super(150995106);
    
    this.payload = payload;
    replyLength = payload.size();
  }
  
  @Override
  public final int write(byte[] data, int offset) throws CommandException
  {
    try {
      offset = super.write(data, offset);
      offset = payload.write(data, offset);
      
      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }
  
}
