package zenraro.tables.descriptor;

/**
 * Descriptor with tag 3 holding a url flag, an ocr flag,
 * a priority and a sync flag packed into one byte.
 */
public final class StreamFlagsDescriptor extends GenericDescriptor {
  /** The url flag. */
  private byte urlFlag;
  /** The ocr flag. */
  private byte ocrFlag;
  /** The priority. */
  private byte priority;
  /** The sync flag. */
  private byte syncFlag;
  
  /**
   * Instantiates a new stream flags descriptor.
   */
  public StreamFlagsDescriptor() {
    super((byte) 3);
    length = 1;
  }
  
  /**
   * Constructor to create an instance of this class
   * using the supplied byte array payload as source for
   * the contained information elements.
   * 
   * @param buffer the byte buffer used as source for the information
   * @param off the buffer offset to read the information from
   */
  public StreamFlagsDescriptor(final byte[] buffer, final int off) {
    super(buffer, off);
    int f = off + 2;
    urlFlag = (byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, f, 0, 1);
    ocrFlag = (byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, f, 1, 1);
    priority = (byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, f, 2, 2);
    syncFlag = (byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, f, 4, 1);
  }
  
  /**
   * Gets the url flag.
   * 
   * @return the url flag
   */
  public byte getUrlFlag() {
    return urlFlag;
  }

  /**
   * Sets the url flag.
   * 
   * @param urlFlag the new url flag
   */
  public void setUrlFlag(final byte urlFlag) {
    this.urlFlag = urlFlag;
  }

  /**
   * Gets the ocr flag.
   * 
   * @return the ocr flag
   */
  public byte getOcrFlag() {
    return ocrFlag;
  }

  /**
   * Sets the ocr flag.
   * 
   * @param ocrFlag the new ocr flag
   */
  public void setOcrFlag(final byte ocrFlag) {
    this.ocrFlag = ocrFlag;
  }

  /**
   * Gets the priority.
   * 
   * @return the priority
   */
  public byte getPriority() {
    return priority;
  }

  /**
   * Sets the priority.
   * 
   * @param priority the new priority
   */
  public void setPriority(final byte priority) {
    this.priority = priority;
  }

  public byte getSyncFlag() {
    return syncFlag;
  }

  public void setSyncFlag(final byte syncFlag) {
    this.syncFlag = syncFlag;
  }

  /**
   * Module to set and encode the contained information
   * elements as well as return them in a byte array.
   * 
   * @return the byte encoded payload of this descriptor
   */
  @Override
  public byte[] serialize() {
    byte[] content = super.serialize();
    content[2] = (byte) ((urlFlag << 7) + (ocrFlag << 6) + (priority << 4) + (syncFlag << 3) + (7));
    return content;
  }
  
  /**
   * Create a deep copy of this descriptor.
   * 
   * @return a deep copy of this descriptor
   */
  private StreamFlagsDescriptor copy() {
    final StreamFlagsDescriptor descriptor = new StreamFlagsDescriptor();
    descriptor.setUrlFlag(getUrlFlag());
    descriptor.setOcrFlag(getOcrFlag());
    descriptor.setPriority(getPriority());
    descriptor.setSyncFlag(getSyncFlag());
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
  public GenericDescriptor clone() {
    return copy();
  }
}
