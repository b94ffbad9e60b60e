package zenraro.tables.descriptor;

/**
 * Implements an entry in a track list descriptor.
 */
public final class TrackEntry {
  /** The track type. */
  private byte kind;
  /** The track count. */
  private byte count;
  /** The entry value. */
  private int value;
  /** The entry bytes. */
  private byte[] bytes;
  /** The entry mode. */
  private byte mode;
  /** The entry offset. */
  private short offset;
  /** The entry length. */
  private short length;
  /** The entry rate. */
  private short rate;
  /** The entry gain. */
  private short gain;
  /** The delay. */
  private short delay;
  
  /**
   * Gets the track type.
   * 
   * @return the track type
   */
  public byte getKind() {
    return kind;
  }

  /**
   * Sets the track type.
   * 
   * @param kind the new track type
   */
  public void setKind(final byte kind) {
    this.kind = kind;
  }

  /**
   * Gets the track count.
   * 
   * @return the track count
   */
  public byte getCount() {
    return count;
  }

  /**
   * Sets the track count.
   * 
   * @param count the new track count
   */
  public void setCount(final byte count) {
    this.count = count;
  }

  /**
   * Gets the entry value.
   * 
   * @return the entry value
   */
  public int getValue() {
    return value;
  }

  /**
   * Sets the entry value.
   * 
   * @param value the new entry value
   */
  public void setValue(final int value) {
    this.value = value;
  }

  /**
   * Gets the entry bytes.
   * 
   * @return the entry bytes
   */
  public byte[] getBytes() {
    return bytes;
  }

  /**
   * Sets the entry bytes.
   * 
   * @param bytes the new entry bytes
   */
  public void setBytes(final byte[] bytes) {
    this.bytes = bytes;
  }

  /**
   * Gets the entry mode.
   * 
   * @return the entry mode
   */
  public byte getMode() {
    return mode;
  }

  /**
   * Sets the entry mode.
   * 
   * @param mode the new entry mode
   */
  public void setMode(final byte mode) {
    this.mode = mode;
  }

  public short getOffset() {
    return offset;
  }

  public void setOffset(final short offset) {
    this.offset = offset;
  }

  /**
   * Gets the entry length.
   * 
   * @return the entry length
   */
  public short getLength() {
    return length;
  }

  /**
   * Sets the entry length.
   * 
   * @param length the new entry length
   */
  public void setLength(final short length) {
    this.length = length;
  }

  /**
   * Gets the entry rate.
   * 
   * @return the entry rate
   */
  public short getRate() {
    return rate;
  }

  /**
   * Sets the entry rate.
   * 
   * @param rate the new entry rate
   */
  public void setRate(final short rate) {
    this.rate = rate;
  }

  /**
   * Gets the entry gain.
   * 
   * @return the entry gain
   */
  public short getGain() {
    return gain;
  }

  /**
   * Sets the entry gain.
   * 
   * @param extended the new entry gain
   */
  public void setGain(final short extended) {
    this.gain = extended;
  }

  /**
   * Gets the entry delay.
   * 
   * @return the entry delay
   */
  public short getDelay() {
    return delay;
  }

  /**
   * Sets the entry delay.
   * 
   * @param delay the new entry delay
   */
  public void setDelay(final short delay) {
    this.delay = delay;
  }
  
  /**
   * Module to return a deep copy of this entry
   * for further manipulation/encoding.
   * 
   * @return a deep copy of this entry
   */
  private TrackEntry copy() {
    TrackEntry des = new TrackEntry();
    des.setKind(getKind());
    des.setCount(getCount());
    des.setValue(getValue());
    des.setBytes(getBytes().clone());
    des.setMode(getMode());
    des.setOffset(getOffset());
    des.setLength(getLength());
    des.setRate(getRate());
    des.setGain(getGain());
    des.setDelay(getDelay());
    return des;
  }
  
  /**
   * Create a deep copy of this entry.
   * 
   * @return a deep copy of this entry
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }
}
