/*
 * Copies the inherited length's worth of body bytes, starting 16 bytes past offset, into a new
 * array; on a nonzero status, getData returns null.
 */
package zenraro.newDriver.commands;

public final class RawDataResponse extends CommandReply
{
  private byte[] data;

  public RawDataResponse(byte[] response, int offset) throws CommandException
  {
    super(response, offset);
    
    try {
      offset += 16;
      
      if (getStatus() != 0)
        return;
      
      data = new byte[length];
      
      // If length exceeds the bytes available, arraycopy throws and the result is
      // CommandException(2).
      System.arraycopy(response, offset, data, 0, length);
    } catch (Exception e) {
      throw new CommandException(2);
    }
  }
  
  public final byte[] getData()
  {
    return data;
  }
  
}
