package zenraro.tables.descriptor;

/**
 * Base class for object descriptors.
 * 
 * <p>Describes its tag by a human-readable name.</p>
 */
public class ObjectDescriptor extends BaseDescriptor {
  /**
   * Instantiates a new object descriptor.
   * 
   * @param tag the descriptor tag
   */
  public ObjectDescriptor(final byte tag) {
    super(tag);
  }
  
  /**
   * Constructor to create an instance of this class
   * using the supplied byte array payload as source for
   * the contained information elements.
   * 
   * @param buffer the byte buffer used as source for the information
   * @param start the buffer offset to read the information from
   */
  public ObjectDescriptor(final byte[] buffer, final int start) {
    super(buffer, start);
  }
  
  /**
   * Describe descriptor tag.
   * 
   * @param tag the descriptor tag
   * @return the tag description
   */
  public static String describeTag(final byte tag) {
    switch (tag) {
      case 0x02:
        return "Initial Object Descriptor";
      case 0x03:
        return "ES Descriptor";
      case 0x04:
        return "Decoder Config Descriptor";
      case 0x05:
        return "Decoder Specific Info";
      case 0x06:
        return "SL Config Descriptor";
      case 0x1F:
        return "SL Descriptor";
      default:
        return "Reserved";
    }
  }
  
  /**
   * To string.
   * 
   * @return a human-readable description from this descriptor tag
   */
  @Override
  public String toString() {
    return describeTag(tag);
  }
  
  /**
   * Create a deep copy of this descriptor.
   * 
   * @return a deep copy of this descriptor
   */
  @Override
  public ObjectDescriptor clone() {
    ObjectDescriptor des = new ObjectDescriptor(getTag());
    des.setLength(length);
    des.setPayload(getPayload().clone());
    des.setExtra(getExtra());
    return des;
  }
}
