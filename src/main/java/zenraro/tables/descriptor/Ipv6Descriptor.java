package zenraro.tables.descriptor;

/**
 * Descriptor with tag 10 holding one or more IPv6 addresses.
 * 
 * <p>Stores the addresses in hexadecimal colon-separated form.</p>
 */
public final class Ipv6Descriptor extends TextDescriptor3 {
  /** The address. */
  private String address;
  /** The extra addresses. */
  private String[] extraAddresses;
  
  /**
   * Instantiates a new ipv6 descriptor.
   */
  public Ipv6Descriptor() {
    super((byte) 10);
  }
  
  /**
   * Instantiates a new ipv6 descriptor.
   * 
   * @param buffer the buffer to read from
   * @param off the offset to start reading from
   */
  public Ipv6Descriptor(final byte[] buffer, final int off) {
    super(buffer, off);
    int f = off + 2;
    for (int i = 0; i < 16; i += 2) {
      final short group = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f + i);
      if (i == 0) {
        address = Integer.toHexString(
            group & 0xFFFF).toUpperCase();
      } else {
        address += ":" + Integer.toHexString(
            group & 0xFFFF).toUpperCase();
      }
    }
    f += 16;
    final int count = (getLength() - 16) / 16;
    if (count > 0) {
      extraAddresses = new String[count];
      for (int i = 0; i < count; i++) {
        for (int j = 0; j < 16; j += 2) {
          final short group = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f + j);
          if (j == 0) {
            extraAddresses[i] = Integer.toHexString(
                group & 0xFFFF).toUpperCase();
          } else {
            extraAddresses[i] += ":" + Integer.toHexString(
                group & 0xFFFF).toUpperCase();
          }
        }
        f += 16;
      }
    }
  }
  

  /**
   * Module to return a deep copy of this descriptor
   * for further manipulation/encoding.
   * 
   * @return a deep copy of this descriptor
   */
  private Ipv6Descriptor copy() {
    Ipv6Descriptor des = new Ipv6Descriptor();
    des.address = address;
    des.extraAddresses = extraAddresses == null ? null : extraAddresses.clone();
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
