package zenraro.tables.descriptor;

import java.util.Vector;

/**
 * Descriptor with tag 75 holding a list of entries of three shorts each.
 */
public final class TableDescriptor extends TextDescriptor3 {
  /** The entries. */
  private Vector entries = new Vector(0);
  
  /**
   * Instantiates a new table descriptor.
   */
  public TableDescriptor() {
    super((byte) 75);
  }
  
  /**
   * Instantiates a new table descriptor.
   * 
   * @param buffer the buffer to read from
   * @param off the offset to start reading from
   */
  public TableDescriptor(final byte[] buffer, final int off) {
    super(buffer, off);
    int f = 2;
    while (f < getTotalSize()) {
      final ShortTriple entry = new ShortTriple();
      entry.setFirst((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
      f += 2;
      entry.setSecond((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
      f += 2;
      entry.setThird((short) com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + f, 0, 16));
      f += 2;
      entries.add(entry);
    }
  }

  /**
   * Gets the entries.
   * 
   * @return the entries
   */
  public Vector getEntries() {
    return entries;
  }

  /**
   * Sets the entries and updates the length to six bytes per entry.
   * 
   * @param entries the new entries
   */
  public void setEntries(final Vector entries) {
    this.entries = entries;
    length = (byte) (this.entries.size() * 6);
  }
  
  /**
   * Serializes the descriptor to a byte array.
   * 
   * @return the byte encoded form of this descriptor
   */
  @Override
  public byte[] serialize() {
    byte[] content = super.serialize();
    int f = 2;
    for (ShortTriple entry : (Vector<ShortTriple>) entries) {
      com.cytaria.polarcommons.ByteUtils.putShort(content, f, entry.getFirst());
      f += 2;
      com.cytaria.polarcommons.ByteUtils.putShort(content, f, entry.getSecond());
      f += 2;
      com.cytaria.polarcommons.ByteUtils.putShort(content, f, entry.getThird());
      f += 2;
    }
    return content;
  }
  
  /**
   * Module to return a deep copy of this descriptor
   * for further manipulation/encoding.
   * 
   * @return a deep copy of this descriptor
   */
  private TableDescriptor copy() {
    TableDescriptor descriptor = new TableDescriptor();
    Vector tmpEntries = new Vector(0);
    for (ShortTriple entry : (Vector<ShortTriple>) entries) {
      tmpEntries.add(entry.clone());
    }
    descriptor.setEntries(tmpEntries);
    descriptor.setLength(length);
    descriptor.setPayload(getPayload().clone());
    descriptor.setExtra(getExtra());
    return descriptor;
  }
  
  /**
   * Create a deep copy of this descriptor.
   * 
   * @return a deep copy of this descriptor
   */
  @Override
  public TextDescriptor3 clone() {
    return copy();
  }
}
