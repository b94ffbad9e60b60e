package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Descriptor made of four presence flags, up to four optional
 * single byte fields and a trailing payload.
 */
public final class FlagsDescriptor extends TextDescriptor3 {

  private byte hasFirstExtra;         // 1 Bit

  private byte hasSecondExtra;        // 1 Bit

  private byte hasThirdExtra;         // 1 Bit

  private byte hasFourthExtra;        // 1 Bit

  private byte extraOne;              // 0/8 Bits

  private byte extraTwo;              // 0/8 Bits

  private byte extraThree;            // 0/8 Bits

  private byte extraFour;             // 0/8 Bits

  private byte[] additionalInfo;      // 0-n bytes

  /**
   * Creates an empty descriptor.
   */
  public FlagsDescriptor() {
    super( ( byte )106 );
    // The body is only the flags byte until flags or a payload add to it.
    length = 1;
  }

  /**
   * Parses the DvbDescriptor information from a byte array.
   *
   * @param payload A byte array containing the information that
   * should be contained in the DvbDescriptor.
   * @param offset The position of the DvbDescriptor in the
   * payload array.
   */
  public FlagsDescriptor( final byte[] payload, final int offset ) {
    super( payload, offset );
    // pos is absolute in payload. dataLen counts the body bytes used by the flags byte and the
    // extras.
    int pos = offset + 2, dataLen = 1;
    // The limit is the smaller of the declared end and the real end of the buffer.
    int limit = Math.min( offset + getTotalSize(), payload.length );

    // If the flags byte is missing, every flag stays 0 and no extra field is read.
    if( pos < limit ) {
      // The flags are read in the order serialize packs them, from bit 7 downwards.
      hasFirstExtra = ( byte )ByteUtils.readBits( payload, pos, 0, 1 );
      hasSecondExtra = ( byte )ByteUtils.readBits( payload, pos, 1, 1 );
      hasThirdExtra = ( byte )ByteUtils.readBits( payload, pos, 2, 1 );
      hasFourthExtra = ( byte )ByteUtils.readBits( payload, pos, 3, 1 );
    }
    // reserved       4 bits
    pos++;

    // pos and dataLen advance even when the byte lies past the limit. This keeps later fields at
    // their declared offsets, and the missing field stays 0.
    if( hasFirstExtra == 1 ) {
      if( pos < limit ) {
        extraOne = payload[ pos ];
      }
      pos++;
      dataLen++;
    }

    if( hasSecondExtra == 1 ) {
      if( pos < limit ) {
        extraTwo = payload[ pos ];
      }
      pos++;
      dataLen++;
    }

    if( hasThirdExtra == 1 ) {
      if( pos < limit ) {
        extraThree = payload[ pos ];
      }
      pos++;
      dataLen++;
    }

    if( hasFourthExtra == 1 ) {
      if( pos < limit ) {
        extraFour = payload[ pos ];
      }
      pos++;
      dataLen++;
    }

    // The payload is whatever the declared length leaves after the flags and extras, clipped to
    // the bytes present. For example, length 6 with two extras gives dataLen 3, so 3 payload bytes
    // remain.
    int remaining = Math.min( getLength() - dataLen, limit - pos );
    if( remaining > 0 ) {
      additionalInfo = new byte[ remaining ];
      System.arraycopy( payload, pos, additionalInfo, 0, additionalInfo.length );
    }
    else {
      // After parsing, additionalInfo is never null, only empty.
      additionalInfo = new byte [] {};
    }
  }

  /**
   * Getter method for the flag indicating if ExtraOne information
   * is present.
   *
   * @return 1 Bit flag indicating whether the ExtraOne Field field
   * is present.
   */
  public final byte getHasFirstExtra() {
    return hasFirstExtra;
  }

  /**
   * Setter method for the flag indicating if ExtraOne information
   * is present. The descriptor length is adjusted accordingly.
   *
   * @param value 1 if the ExtraOne field is present, 0 otherwise.
   */
  public final void setHasFirstExtra( final byte value ) {
    // Only a change between 0 and 1 adds or removes the byte for this field. Other values are
    // stored but leave length unchanged.
    if( hasFirstExtra == 0 && value == 1 ) {
      length++;
    }
    else if( hasFirstExtra == 1 && value == 0 ) {
      length--;
    }
    hasFirstExtra = value;
  }

  /**
   * Getter method for the flag indicating if ExtraTwo information
   * is present.
   *
   * @return 1 Bit flag indicating whether the ExtraTwo Field field
   * is present.
   */
  public final byte getHasSecondExtra() {
    return hasSecondExtra;
  }

  /**
   * Setter method for the flag indicating if ExtraTwo information
   * is present. The descriptor length is adjusted accordingly.
   *
   * @param value 1 if the ExtraTwo field is present, 0 otherwise.
   */
  public final void setHasSecondExtra( final byte value ) {
    if( hasSecondExtra == 0 && value == 1 ) {
      length++;
    }
    else if( hasSecondExtra == 1 && value == 0 ) {
      length--;
    }
    hasSecondExtra = value;
  }

  /**
   * Getter method for the flag indicating if ExtraThree information
   * is present.
   *
   * @return 1 Bit flag indicating whether the ExtraThree Field field
   * is present.
   */
  public final byte getHasThirdExtra() {
    return hasThirdExtra;
  }

  /**
   * Setter method for the flag indicating if ExtraThree information
   * is present. The descriptor length is adjusted accordingly.
   *
   * @param value 1 if the ExtraThree field is present, 0 otherwise.
   */
  public final void setHasThirdExtra( final byte value ) {
    if( hasThirdExtra == 0 && value == 1 ) {
      length++;
    }
    else if( hasThirdExtra == 1 && value == 0 ) {
      length--;
    }
    hasThirdExtra = value;
  }

  /**
   * Getter method for the flag indicating if ExtraFour information
   * is present.
   *
   * @return 1 Bit flag indicating whether the ExtraFour Field field
   * is present.
   */
  public final byte getHasFourthExtra() {
    return hasFourthExtra;
  }

  /**
   * Setter method for the flag indicating if ExtraFour information
   * is present. The descriptor length is adjusted accordingly.
   *
   * @param value 1 if the ExtraFour field is present, 0 otherwise.
   */
  public final void setHasFourthExtra( final byte value ) {
    if( hasFourthExtra == 0 && value == 1 ) {
      length++;
    }
    else if( hasFourthExtra == 1 && value == 0 ) {
      length--;
    }
    hasFourthExtra = value;
  }

  /**
   * Getter method for the ExtraOne attribute of <code>this</code>
   * FlagsDescriptor.
   *
   * @return 8 Bits field containing the ExtraOne information.
   */
  public final byte getExtraOne() {
    return extraOne;
  }

  /**
   * Setter method for the ExtraOne attribute of <code>this</code>
   * FlagsDescriptor.
   *
   * @param value The value which should be set for the ExtraOne
   * attribute of <code>this</code> descriptor.
   */
  public final void setExtraOne( final byte value ) {
    extraOne = value;
  }

  /**
   * Getter method for the ExtraTwo attribute of <code>this</code>
   * FlagsDescriptor.
   *
   * @return 8 Bits field containing the ExtraTwo information.
   */
  public final byte getExtraTwo() {
    return extraTwo;
  }

  /**
   * Setter method for the ExtraTwo attribute of <code>this</code>
   * FlagsDescriptor.
   *
   * @param value The value which should be set for the ExtraTwo
   * attribute of <code>this</code> descriptor.
   */
  public final void setExtraTwo( final byte value ) {
    extraTwo = value;
  }

  /**
   * Getter method for the ExtraThree attribute of <code>this</code>
   * FlagsDescriptor.
   *
   * @return 8 Bits field containing the ExtraThree information.
   */
  public final byte getExtraThree() {
    return extraThree;
  }

  /**
   * Setter method for the ExtraThree attribute of <code>this</code>
   * FlagsDescriptor.
   *
   * @param value The value which should be set for the ExtraThree
   * attribute of <code>this</code> descriptor.
   */
  public final void setExtraThree( final byte value ) {
    extraThree = value;
  }

  /**
   * Getter method for the ExtraFour attribute of <code>this</code>
   * FlagsDescriptor.
   *
   * @return 8 Bits field containing the ExtraFour information.
   */
  public final byte getExtraFour() {
    return extraFour;
  }

  /**
   * Setter method for the ExtraFour attribute of <code>this</code>
   * FlagsDescriptor.
   *
   * @param value The value which should be set for the ExtraFour
   * attribute of <code>this</code> descriptor.
   */
  public final void setExtraFour( final byte value ) {
    extraFour = value;
  }

  /**
   * Getter method for the payload attribute of <code>this</code>
   * FlagsDescriptor.
   *
   * @return byte array containing payload information (additional
   * information after the end of the descriptor).
   */
  public final byte[] getAdditionalInfo() {
    return additionalInfo;
  }

  /**
   * Setter method for the payload attribute of <code>this</code>
   * FlagsDescriptor.
   *
   * @param payload Byte array which should be added to the end of
   * the descriptor.
   */
  public final void setAdditionalInfo(final byte[] payload ) {
    // The old payload size is taken off before the new one is added. additionalInfo is null only in a
    // descriptor built by the no-argument constructor.
    if (additionalInfo != null) {
        length -= additionalInfo.length;
    }
    additionalInfo = payload;
    // The argument must not be null, because its length is read here.
    length += payload.length;
  }

  /**
   * Serializes the contents of the descriptor into a byte array.
   *
   * @return byte array byte array containing a serialized
   * descriptor.
   */
  @Override
  public final byte[] serialize() {
    byte[] descriptor;
    final byte RESERVED = ( byte )0xF;
    int pos;

    descriptor = super.serialize();
    pos = 2;

    // Flags go into bits 7 to 4, and the low 4 reserved bits are always set. For example, the
    // first and third flags give 0x80 + 0x20 + 0x0F = 0xAF.
    descriptor[ 2 ] = ( byte )( ( hasFirstExtra << 7 ) +
                                ( hasSecondExtra << 6 ) +
                                ( hasThirdExtra << 5 ) +
                                ( hasFourthExtra << 4 ) +
                                RESERVED );
    pos++;

    if( hasFirstExtra == 1 ) {
      // The first extra always directly follows the flags byte, so pos is 3 here.
      descriptor[ 3 ] = extraOne;
      pos++;
    }
    if( hasSecondExtra == 1 ) {
      descriptor[ pos ] = extraTwo;
      pos++;
    }
    if( hasThirdExtra == 1 ) {
      descriptor[ pos ] = extraThree;
      pos++;
    }
    if( hasFourthExtra == 1 ) {
      descriptor[ pos ] = extraFour;
      pos++;
    }
    if( additionalInfo != null ) {
      System.arraycopy( additionalInfo, 0, descriptor, pos, additionalInfo.length );
    }
    return descriptor;
  }

  /**
   * Clones <code>this</code> FlagsDescriptor.
   *
   * @return A new element of the FlagsDescriptor class which is a
   * exact copy of <code>this</code> descriptor.
   */
  private FlagsDescriptor copy() {
    FlagsDescriptor clone;

    // The copy starts with length 1. The flag setters and setAdditionalInfo then rebuild its length
    // instead of copying it.
    clone = new FlagsDescriptor();
    clone.setHasFirstExtra( getHasFirstExtra() );
    clone.setHasSecondExtra( getHasSecondExtra() );
    clone.setHasThirdExtra( getHasThirdExtra() );
    clone.setHasFourthExtra( getHasFourthExtra() );
    clone.setExtraOne( getExtraOne() );
    clone.setExtraTwo( getExtraTwo() );
    clone.setExtraThree( getExtraThree() );
    clone.setExtraFour( getExtraFour() );
    if( getAdditionalInfo() != null ) {
      clone.setAdditionalInfo( getAdditionalInfo().clone() );
    }
    clone.setPayload( getPayload().clone() );
    clone.setExtra(getExtra());
    return clone;
  }

  @Override
  public final TextDescriptor3 clone() {
      return copy();
  }
}
