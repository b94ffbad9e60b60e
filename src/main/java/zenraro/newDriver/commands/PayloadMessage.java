/*
 * Message whose serialised form is two 4-byte integers, a kind and a payload length; serialize
 * writes only these 8 bytes.
 */
package zenraro.newDriver.commands;

import com.cytaria.commons.ByteUtils;

public final class PayloadMessage extends Message
{
  private int kind;
  private int payloadLength;
  
  private PayloadMessage(int kind, int payloadLength) {
    this.kind = kind;
    // The stored length is 4 more than the given data length, so PayloadMessage(100) stores 104
    // and getLength returns 112.
    this.payloadLength = payloadLength + 4;
  }

  /**
   * The public constructor always uses kind 1.
   */
  public PayloadMessage(int dataLength) {
    this(1, dataLength);
  }

  @Override
  public final int getLength() {
    return 8 + payloadLength;
  }
  
  @Override
  public final int getExtendedLength() {
    return 8;
  }
  
  @Override
  public final int serialize(byte[] buffer, int offset) throws CommandException {
    try {
      ByteUtils.writeInt(buffer, offset, kind);
      offset += 4;
      ByteUtils.writeInt(buffer, offset, payloadLength);
      offset += 4;
      
      return offset;
    } catch (Exception e) {
      throw new CommandException(3);
    }
  }
  
}
