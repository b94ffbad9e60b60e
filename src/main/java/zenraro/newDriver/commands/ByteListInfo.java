/*
 * Parses a reply body made of a count byte and that many bytes into a Vector of Byte; values stays
 * null on a nonzero status.
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class ByteListInfo extends CommandReply
{
  private Vector values;  // of Byte

  public ByteListInfo(byte[] data, int offset) throws CommandException
  {
    super(data, offset);
    
    try {
      offset += 16;

      if (getStatus() == 0) {
        // The masked count ranges from 0 to 255; for example, 03 0A 0B 0C yields [10, 11, 12].
        int len = data[offset] & 0x00FF;
        int i;
        
        offset++;
        values = new Vector(len);
        
        for (i=0; i<len; i++) {
          values.add(new Byte(data[offset]));
          offset++;
        }
      }
    } catch (Exception e) {
      throw new CommandException(2);
    }
  }
  
  public final Vector getValues()
  {
    return values;
  }

  
}
