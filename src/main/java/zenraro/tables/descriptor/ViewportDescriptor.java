package zenraro.tables.descriptor;

/**
 * Descriptor with tag 19 holding a viewport position, size and opacity.
 */
public final class ViewportDescriptor extends TextDescriptor3 {
  /** The left. */
  private short left;
  /** The top. */
  private short top;
  /** The width. */
  private short width;
  /** The height. */
  private short height;
  /** The opacity. */
  private byte opacity;
  
  /**
   * Instantiates a new viewport descriptor.
   */
  public ViewportDescriptor() {
    super((byte) 19);
    length = 9;
  }
  
  /**
   * Instantiates a new viewport descriptor.
   * 
   * @param buffer the buffer to read from
   * @param off the offset to start reading from
   */
  public ViewportDescriptor(final byte[] buffer, final int off) {
    super(buffer, off);
    int f = off + 2;
    left = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f);
    f += 2;
    top = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f);
    f += 2;
    width = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f);
    f += 2;
    height = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f);
    f += 2;
    opacity = buffer[f];
  }
  
  /**
   * Serializes the descriptor to a byte array.
   * 
   * @return the byte encoded form of this descriptor
   */
  @Override
  public byte[] serialize() {
    byte[] content = super.serialize();
    System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(left), 0, content, 2, 2);
    System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(top), 0, content, 4, 2);
    System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(width), 0, content, 6, 2);
    System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(height), 0, content, 8, 2);
    content[10] = opacity;
    return content;
  }
  
  /**
   * Module to return a deep copy of this descriptor
   * for further manipulation/encoding.
   * 
   * @return a deep copy of this descriptor
   */
  private ViewportDescriptor copy() {
    ViewportDescriptor des = new ViewportDescriptor();
    des.left = left;
    des.top = top;
    des.width = width;
    des.height = height;
    des.opacity = opacity;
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
  public TextDescriptor3 clone() {
    return copy();
  }
}
