package zenraro.tables.descriptor;

/**
 * Descriptor with tag 74 carrying ES, dependency and OCR ids and a stream type.
 *
 * <p>When the stream type is 8, a layer type and a dependence flag follow,
 * optionally a buffer size and a max bitrate, and then the trailing bytes;
 * otherwise everything after the stream type is kept as the trailing bytes.</p>
 */
public final class ExtendedEsDescriptor extends TextDescriptor3 {
  /** The es id. */
  private short esId;
  /** The depends id. */
  private short dependsId;
  /** The ocr id. */
  private short ocrId;
  /** The stream type. */
  private byte streamType;
  /** The trailing bytes. */
  private byte[] trailingBytes;
  /** The layer type. */
  private byte layerType;
  /** The dependence flag. */
  private byte dependenceFlag;
  /** The buffer size. */
  private short bufferSize;
  /** The max bitrate. */
  private short maxBitrate;
  
  /**
   * Instantiates a new extended es descriptor.
   */
  public ExtendedEsDescriptor() {
    super((byte) 74);
    trailingBytes = new byte[0];
    length = 7;
  }
  
  /**
   * Instantiates a new extended es descriptor.
   * 
   * @param buffer the buffer to read from
   * @param off the offset to start reading from
   */
  public ExtendedEsDescriptor(final byte[] buffer, final int off) {
    super(buffer, off);
    int f = off + 2;
    esId = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f);
    f += 2;
    dependsId = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f);
    f += 2;
    ocrId = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f);
    f += 2;
    streamType = buffer[f];
    f += 1;
    if (streamType == 0x08) {
      layerType = (byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, f, 0, 4);
      dependenceFlag = (byte) com.cytaria.polarcommons.ByteUtils.readBits(buffer, f, 7, 1);
      f += 1;
      if (layerType == 0x01 ||
          layerType == 0x02 || layerType == 0x03) {
        bufferSize = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f);
        f += 2;
      }
      if (dependenceFlag == 0) {
        maxBitrate = com.cytaria.polarcommons.ByteUtils.readShort(buffer, f);
        f += 2;
      }
      trailingBytes = new byte[Math.max(0, Math.min(getTotalSize() + off, buffer.length) - f)];
      System.arraycopy(buffer, f, trailingBytes, 0, trailingBytes.length);
    } else {
      trailingBytes = new byte[Math.max(0, Math.min(getLength() - 7, buffer.length - f))];
      System.arraycopy(buffer, f, trailingBytes, 0, trailingBytes.length);
    }
  }

  /**
   * Gets the es id.
   * 
   * @return the es id
   */
  public short getEsId() {
    return esId;
  }

  /**
   * Sets the es id.
   * 
   * @param esId the new es id
   */
  public void setEsId(final short esId) {
    this.esId = esId;
  }

  /**
   * Gets the depends id.
   * 
   * @return the depends id
   */
  public short getDependsId() {
    return dependsId;
  }

  /**
   * Sets the depends id.
   * 
   * @param dependsId the new depends id
   */
  public void setDependsId(final short dependsId) {
    this.dependsId = dependsId;
  }

  /**
   * Gets the ocr id.
   * 
   * @return the ocr id
   */
  public short getOcrId() {
    return ocrId;
  }

  /**
   * Sets the ocr id.
   * 
   * @param ocrId the new ocr id
   */
  public void setOcrId(final short ocrId) {
    this.ocrId = ocrId;
  }

  /**
   * Gets the stream type.
   * 
   * @return the stream type
   */
  public byte getStreamType() {
    return streamType;
  }

  /**
   * Sets the stream type.
   * 
   * @param streamType the new stream type
   */
  public void setStreamType(final byte streamType) {
    this.streamType = streamType;
  }

  /**
   * Gets the trailing bytes.
   * 
   * @return the trailing bytes
   */
  public byte[] getTrailingBytes() {
    return trailingBytes;
  }

  /**
   * Sets the trailing bytes and adjusts the length by the size difference.
   * 
   * @param trailingBytes the new trailing bytes
   */
  public void setTrailingBytes(final byte[] trailingBytes) {
    length -= this.trailingBytes.length;
    this.trailingBytes = trailingBytes;
    length += this.trailingBytes.length;
  }

  /**
   * Gets the layer type.
   * 
   * @return the layer type
   */
  public byte getLayerType() {
    return layerType;
  }

  /**
   * Sets the layer type.
   * 
   * @param layerType the new layer type
   */
  public void setLayerType(final byte layerType) {
    this.layerType = layerType;
  }

  /**
   * Gets the dependence flag.
   * 
   * @return the dependence flag
   */
  public byte getDependenceFlag() {
    return dependenceFlag;
  }

  /**
   * Sets the dependence flag.
   * 
   * @param dependenceFlag the new dependence flag
   */
  public void setDependenceFlag(final byte dependenceFlag) {
    this.dependenceFlag = dependenceFlag;
  }

  /**
   * Gets the buffer size.
   * 
   * @return the buffer size
   */
  public short getBufferSize() {
    return bufferSize;
  }

  /**
   * Sets the buffer size.
   * 
   * @param bufferSize the new buffer size
   */
  public void setBufferSize(final short bufferSize) {
    this.bufferSize = bufferSize;
  }

  /**
   * Gets the max bitrate.
   * 
   * @return the max bitrate
   */
  public short getMaxBitrate() {
    return maxBitrate;
  }

  /**
   * Sets the max bitrate.
   * 
   * @param maxBitrate the new max bitrate
   */
  public void setMaxBitrate(final short maxBitrate) {
    this.maxBitrate = maxBitrate;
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
    System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(esId), 0, content, f, 2);
    f += 2;
    System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(dependsId), 0, content, f, 2);
    f += 2;
    System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(ocrId), 0, content, f, 2);
    f += 2;
    content[f] = streamType;
    f += 1;
    if (streamType == 0x08) {
      content[f] = (byte) ((layerType << 4) + 0x0E + dependenceFlag);
      f += 1;
      if (layerType == 0x01 ||
          layerType == 0x02 || layerType == 0x03) {
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(bufferSize), 0, content, f, 2);
        f += 2;
      }
      if (dependenceFlag == 0) {
        System.arraycopy(com.cytaria.polarcommons.ByteUtils.shortToBytes(maxBitrate), 0, content, f, 2);
        f += 2;
      }
      System.arraycopy(trailingBytes, 0, content, f, trailingBytes.length);
    } else {
      System.arraycopy(trailingBytes, 0, content, 9, trailingBytes.length);
    }
    return content;
  }

  /**
   * Module to return a deep copy of this descriptor
   * for further manipulation/encoding.
   * 
   * @return a deep copy of this descriptor
   */
  private ExtendedEsDescriptor copy() {
    ExtendedEsDescriptor des = new ExtendedEsDescriptor();
    des.setEsId(getEsId());
    des.setDependsId(getDependsId());
    des.setOcrId(getOcrId());
    des.setStreamType(getStreamType());
    des.setTrailingBytes(getTrailingBytes().clone());
    des.setLayerType(getLayerType());
    des.setDependenceFlag(getDependenceFlag());
    des.setBufferSize(getBufferSize());
    des.setMaxBitrate(getMaxBitrate());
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
