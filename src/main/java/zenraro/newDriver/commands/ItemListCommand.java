/*
 * Command whose body is a count byte followed by each PrefixedString serialised in order.
 * replyLength is 1 plus every item's encoded length, e.g. items of 5 and 7 bytes give 13.
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class ItemListCommand extends Command
{
  private Vector items = null;
  private byte count = 0;

  public ItemListCommand(Vector items)
  {
    super(6, 1000000);
    
    // The cast keeps the low 8 bits as a signed byte, so 128 items become -128 and the loops here
    // and in write skip them all.
    count = (byte) items.size();
    this.items = items;
    
    PrefixedString item;
    
    replyLength = 1;
    for (int i=0; i<count; i++) {
      item = (PrefixedString) this.items.get(i);
      replyLength += item.getEncodedLength();
    }
  }

  @Override
  public final int write(byte[] data, int offset) throws CommandException
  {
    PrefixedString item;
    
    try {
      offset = super.write(data, offset);
      data[offset++] = count;
      
      for (int i=0; i<count; i++) {
        item = (PrefixedString) items.get(i);
        offset = item.serialize(data, offset);
      }

      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }

}
