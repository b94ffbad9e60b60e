package zenraro.tables.descriptor;

/**
 * Implements an entry made of an index and a type.
 */
public final class IndexEntry {
  /** The entry index. */
  private short index;
  /** The entry type. */
  private byte type;
  
  /**
   * Gets the entry index.
   * 
   * @return the entry index
   */
  public short getIndex() {
    return index;
  }

  /**
   * Gets the entry type.
   * 
   * @return the entry type
   */
  public byte getType() {
    return type;
  }

  /**
   * Sets the entry index.
   * 
   * @param index the new entry index
   */
  public void setIndex(final short index) {
    this.index = index;
  }

  /**
   * Sets the entry type.
   * 
   * @param type the new entry type
   */
  public void setType(final byte type) {
    this.type = type;
  }

  /**
   * Used to return a deep copy of this entry
   * for further manipulation or encoding.
   * @return the instance of the deep copy of this class
   */
  @Override
  public IndexEntry clone() {
    IndexEntry copy = new IndexEntry();
    copy.setIndex(getIndex());
    copy.setType(getType());
    return copy;
  }
}
