/*
 * Holds a type byte, a 32-bit value, Descriptor2 objects, DescriptorBlock entries and an optional
 * trailing extra byte, and converts them to and from three wire layouts. The entries layout is
 * type, value, a 16-bit entry count and each entry's range. The descriptor and compact layouts
 * insert a 16-bit descriptor byte total and the descriptors before the count, then write the
 * entries without or with their id. Each size method matches one writer, so a buffer sized by
 * getMinimumSize, getSizeWithDescriptors or getCompactSize suits writeEntries,
 * writeWithDescriptors or writeCompact. The read methods append to the existing vectors rather
 * than replacing them.
 */
package zenraro.newDriver.commands;

import zenraro.newDriver.descriptors.Descriptor2;
import com.cytaria.polarcommons.ByteUtils;
import java.util.Enumeration;
import java.util.Vector;

public final class DataBlock
{
  private byte type;
  
  private int value;
  
  private Vector entries = new Vector(0);
  
  private Vector descriptors = new Vector(0);
  
  /**
   * An extra of -1 means absent: the size methods skip it and the writers omit it, so a real 0xFF
   * value is never sent.
   */
  private byte extra = -1;
  
  public final int getMinimumSize() {
    // The 7 bytes cover the type byte, the 4-byte value and the 2-byte entry count.
    int size = 7;    
              
    for (int i=0; i<entries.size(); i++) {
      entries.get(i);
      // every entry has the same fixed header size
      size += DescriptorBlock.getHeaderSize();
    }
    
    if (extra != -1)
      size++;
    
    return size;
  }
  
  public final int getSizeWithDescriptors() {
    int size = 7;
    
    // The added 2 bytes are the descriptor length field; for example, 10 descriptor bytes and two
    // entries of full size 12 give 7 + 2 + 10 + 24 = 43, or 44 with an extra byte.
    size += 2 + getDescriptorsSize();
    
    for (int i=0; i<entries.size(); i++) {
      DescriptorBlock range = (DescriptorBlock) entries.get(i);
      int rangeSize = range.getFullSize();
      
      size += rangeSize;
    }
    
    if (extra != -1)
      size++;

    return size;
  }
  
  public final int getCompactSize() {
    int size = 7;
    
    size += 2 + getDescriptorsSize();
    
    for (int i=0; i<entries.size(); i++) {
      DescriptorBlock entry = (DescriptorBlock) entries.get(i);
      // Compact entries are counted by getExtendedSize, the same step readCompact advances by,
      // rather than by getFullSize.
      int rangeSize = entry.getExtendedSize();

      size += rangeSize;
    }

    if (extra != -1)
      size++;

    return size;
  }
  
  public final byte getType()
  {
    return type;
  }
  
  public final void setType(byte type)
  {
    this.type = type;
  }
  
  public final int getValue()
  {
    return value;
  }
  
  public final void setValue(int value)
  {
    this.value = value;
  }
  
  /**
   * Returns the total byte size of the descriptors, which is what goes into the 16-bit length
   * field, not a descriptor count.
   */
  private int getDescriptorsSize() {
    int length = 0;
    Descriptor2 d;
    
    // The update clause adds d.size() after the body assigns d, so each descriptor is counted once
    // and an empty vector yields 0.
    for(Enumeration e = descriptors.elements(); e.hasMoreElements(); length += d.size()) {
      d = (Descriptor2) e.nextElement();
    }
    
    return length;
  }
  
  public final Vector getDescriptors() {
    return descriptors;
  }
  
  public final void addDescriptor(Descriptor2 descriptor) {
    descriptors.add(descriptor);
  }
  
  public final void addEntry(DescriptorBlock entry) {
    entries.add(entry);
  }
  
  public final Vector getEntries() {
    return entries;
  }
  
  public final byte getExtra()
  {
    return extra;
  }
  
  public final void setExtra(byte extra)
  {
    this.extra = extra;
  }
  
  /**
   * Returns the offset just past the last byte written; any failure, such as a buffer that is too
   * short, becomes CommandException(3).
   */
  public final int writeEntries(byte[] buffer, int offset) throws CommandException {
    try {
      buffer[offset] = type;
      offset++;
      ByteUtils.putInt(buffer, offset, getValue());
      offset += 4;
      // The count is cast to short, so only the low 16 bits of entries.size() reach the buffer.
      ByteUtils.putShort(buffer, offset, (short) entries.size());
      offset += 2;
      
      DescriptorBlock entry;
      
      for (int i=0; i<entries.size(); i++) {
        entry = (DescriptorBlock) entries.get(i);
        offset = entry.writeRange(buffer, offset);
      }
      
      if (extra != -1)
        buffer[offset++] = extra;
      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }
    
  public final int writeWithDescriptors(byte[] buffer, int offset) throws CommandException {
    try {
      buffer[offset] = type;
      offset++;
      ByteUtils.putInt(buffer, offset, getValue());
      offset += 4;
      
      Descriptor2 descriptor;
      
      // Descriptors go before the entries; readWithDescriptors depends on this order to find the
      // entry count once the descriptor bytes are consumed.
      ByteUtils.putShort(buffer, offset, (short) getDescriptorsSize());
      offset += 2;
      
      for (int i=0; i<descriptors.size(); i++) {
        descriptor = (Descriptor2) descriptors.get(i);
        offset = descriptor.write(buffer, offset);
      }
      
      DescriptorBlock entry;
      
      ByteUtils.putShort(buffer, offset, (short) entries.size());
      offset += 2;
      
      for (int i=0; i<entries.size(); i++) {
        entry = (DescriptorBlock) entries.get(i);
        // Entries are written without their id; readWithDescriptors pairs this with readWithoutId
        // and advances by getFullSize.
        offset = entry.writeWithoutId(buffer, offset);
      }
      
      if (extra != -1)
        buffer[offset++] = extra;
      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }
  
  public final int writeCompact(byte[] buffer, int offset) throws CommandException {
    try {
      buffer[offset] = type;
      offset++;
      ByteUtils.putInt(buffer, offset, getValue());
      offset += 4;
      
      Descriptor2 descriptor;
      
      ByteUtils.putShort(buffer, offset, (short) getDescriptorsSize());
      offset += 2;
      
      for (int i=0; i<descriptors.size(); i++) {
        descriptor = (Descriptor2) descriptors.get(i);
        offset = descriptor.write(buffer, offset);
      }
      
      DescriptorBlock entry;
      
      ByteUtils.putShort(buffer, offset, (short) entries.size());
      offset += 2;
      
      for (int i=0; i<entries.size(); i++) {
        entry = (DescriptorBlock) entries.get(i);
        // Entries carry their id here, matching readWithId in readCompact.
        offset = entry.writeWithId(buffer, offset);
      }
      
      if (extra != -1)
        buffer[offset++] = extra;
      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }
  
  /**
   * Reads the layout that writeEntries produces, advancing DescriptorBlock.getHeaderSize() bytes
   * per entry; a count read as zero or negative adds no entries.
   */
  public final void readEntries(byte[] data, int offset) throws CommandException {
    try {
      type = data[offset];
      offset++;
      this.value = ByteUtils.readInt(data, offset);
      offset += 4;
      
      short count = ByteUtils.readShort(data, offset);
      offset += 2;
      
      DescriptorBlock range;
      
      for (int i=0; i<count; i++) {
        range = new DescriptorBlock();
        range.readRange(data, offset);
        entries.add(range);
        offset += DescriptorBlock.getHeaderSize();
      }
    } catch (Exception e) {
      throw new CommandException(2);
    }
  }
  
  public final void readWithDescriptors(byte[] data, int offset) throws CommandException {
    try {
      type = data[offset];
      offset++;
      this.value = ByteUtils.readInt(data, offset);
      offset += 4;
      
      // The length is a byte total: descriptors are parsed until it reaches zero or below, each
      // consuming its own size(); for example, 10 with descriptors of 6 and 4 bytes parses two.
      int length = ByteUtils.readShort(data, offset);
      offset += 2;
      
      Descriptor2 d;

      while (length > 0) {
        d = Descriptor2.parse(data, offset);
        descriptors.add(d);
        offset += d.size();
        length -= d.size();
      }
      
      short count = ByteUtils.readShort(data, offset);
      offset += 2;
      
      DescriptorBlock range;
      
      for (int i=0; i<count; i++) {
        range = new DescriptorBlock();
        range.readWithoutId(data, offset);
        entries.add(range);
        offset += range.getFullSize();
      }
    } catch (Exception e) {
      throw new CommandException(2);
    }
  }
  
  /**
   * Same as readWithDescriptors, except that entries carry an id and each one advances by
   * getExtendedSize.
   */
  public final void readCompact(byte[] data, int offset) throws CommandException {
    try {
      type = data[offset];
      offset++;
      this.value = ByteUtils.readInt(data, offset);
      offset += 4;
      
      int length = ByteUtils.readShort(data, offset);
      offset += 2;
      
      Descriptor2 d;
      
      while (length > 0) {
        d = Descriptor2.parse(data, offset);
        descriptors.add(d);
        offset += d.size();
        length -= d.size();
      }
      
      short count = ByteUtils.readShort(data, offset);
      offset += 2;
      
      DescriptorBlock range;
      
      for (int i=0; i<count; i++) {
        range = new DescriptorBlock();
        range.readWithId(data, offset);
        entries.add(range);
        offset += range.getExtendedSize();
      }
    } catch (Exception e) {
      throw new CommandException(2);
    }
  }

  /**
   * The type byte holds the id of the socket (peer) the block is sent to.
   */
  public final byte getSocketId()
  {
    return type;
  }

  /**
   * The extra byte is the configuration (state) of the block.
   */
  public final byte getFlags()
  {
    return extra;
  }
}
