/*
 * Parses a reply body of one count byte and that many value bytes into a Vector of Byte; values
 * stays null on a nonzero status.
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class ProgramMapListResponse extends CommandReply
{
  private Vector values;  // of Byte

  public ProgramMapListResponse(byte[] data, int offset) throws CommandException
  {
    super(data, offset);
    
    try {
      offset += 16;

      if (getStatus() == 0) {
        // The mask gives a count from 0 to 255; for example, 02 05 07 yields [5, 7], and a count
        // that runs past the array end becomes CommandException(2).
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
