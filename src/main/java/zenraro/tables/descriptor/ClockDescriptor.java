package zenraro.tables.descriptor;

/**
 * Descriptor with tag 14 holding a 22-bit clock rate.
 */
public final class ClockDescriptor extends GenericDescriptor {
  /** The clock rate. */
  private int clockRate;
  
  /**
   * Instantiates a new clock descriptor.
   */
  public ClockDescriptor() {
    super((byte) 14);
    length = 3;
  }
  
  /**
   * Instantiates a new clock descriptor.
   * 
   * @param buffer the buffer to read from
   * @param off the offset to start reading from
   */
  public ClockDescriptor(final byte[] buffer, final int off) {
    super(buffer, off);
    clockRate = com.cytaria.polarcommons.ByteUtils.readBits(buffer, off + 2, 2, 22);
  }

  /**
   * Gets the clock rate.
   * 
   * @return the clock rate
   */
  public int getClockRate() {
    return clockRate;
  }

  /**
   * Sets the clock rate.
   * 
   * @param clockRate the new clock rate
   */
  public void setClockRate(final int clockRate) {
    this.clockRate = clockRate;
  }
  
  /**
   * Serializes the descriptor to a byte array.
   * 
   * @return the byte encoded form of this descriptor
   */
  @Override
  public byte[] serialize() {
    byte[] content = super.serialize();
    System.arraycopy(com.cytaria.polarcommons.ByteUtils.intToBytes(0xC00000 +
        clockRate), 1, content, 2, 3);
    return content;
  }
  
  /**
   * Module to return a deep copy of this descriptor
   * for further manipulation/encoding.
   * 
   * @return a deep copy of this descriptor
   */
  private ClockDescriptor copy() {
    final ClockDescriptor des = new ClockDescriptor();
    des.setClockRate(getClockRate());
    des.setLength(length);
    des.setPayload(getPayload().clone());
    des.setExtra(getExtra());
    return des;
  }
  
  /**
   * Create a deep copy of this descriptor.
   * 
   * @return a deep copy of this descriptor
   */
  @Override
  public GenericDescriptor clone() {
    return copy();
  }
}
