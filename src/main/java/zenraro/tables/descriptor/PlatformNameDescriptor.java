package zenraro.tables.descriptor;

/**
 * Descriptor containing a 3 character language code and an encoded
 * text.
 */
public final class PlatformNameDescriptor extends TextDescriptor3 {

  private String languageCode;

  private String text;

  private String charset;

  /**
   * Creates an empty language descriptor.
   */
  public PlatformNameDescriptor() {
    super( ( byte )12 );
    text = new String();
    charset = "ISO-8859-1";
    // The length covers the 3 language code bytes with an empty text.
    length = 3;
  }

  /**
   * Parses the descriptor information from a byte array.
   *
   * @param payload A byte array containing the information that
   * should be contained in the descriptor.
   * @param offset The position of the descriptor in the payload
   * array.
   */
  public PlatformNameDescriptor( final byte[] payload, final int offset ) {
    super( payload, offset );
    int pos = offset + 2;
    int limit = Math.min( offset + getTotalSize(), payload.length );

    // languageCode is set only when all 3 bytes are present, and otherwise stays null.
    if( pos + 3 <= limit ) {
      languageCode = new String( payload, pos, 3 );
    }
    pos += 3;
    // The text length is the body length less the 3 code bytes, clipped to the bytes present and
    // never negative.
    Short strLen = Short.valueOf( (short)Math.max( 0, Math.min( getLength() - 3, limit - pos ) ) );
    if( strLen.shortValue() != 0 ) {
      byte[] value = new byte[ strLen.shortValue() ];
      System.arraycopy( payload, pos, value, 0, strLen.shortValue() );
      charset = getCharsetName( value, strLen.shortValue() );
      text = decodeText( value,  strLen.shortValue() );
    }
    else {
      text = new String();
      charset = "ISO-8859-1";
    }
  }

  /**
   * Sets the contained text and its charset into this descriptor.
   *
   * @param aText String with the new text. If null, an empty text is
   * stored.
   * @param aCharset If the text should be encoded with a specific
   * charset, then a string with the name of that charset should be
   * provided. If null is provided as a charset, the current charset
   * is kept.
   */
  private void setTextAndCharset( final String aText, final String aCharset ) {
    // A null text is stored as an empty one.
    if( aText != null ) {
      text = aText;
    }
    else {
      text = "";
    }
    if( aCharset != null ) {
      charset = aCharset;
    }

    // The length is recomputed from the text's encoded size plus the 3 code bytes.
    length = ( byte ) ( 3 + getEncodedLength( text, charset ) );
  }

  /**
   * Serializes the contents of the Language Descriptor into a byte
   * array.
   *
   * @return byte array byte array containing a serialized
   * descriptor.
   */
  @Override
  public final byte[] serialize() {
    short strLen;
    byte[] descriptor, value;

    descriptor = super.serialize();
    System.arraycopy( languageCode.getBytes(), 0, descriptor, 2, 3 );
    strLen = getEncodedLength( text, charset );
    value = encodeText( text, charset );
    System.arraycopy( value, 0, descriptor, 5, strLen );
    return descriptor;
  }

  /**
   * Clones <code>this</code> Language Descriptor.
   *
   * @return A new element of the PlatformNameDescriptor class which is a
   * exact copy of <code>this</code> descriptor.
   */
  private PlatformNameDescriptor copy() {
    PlatformNameDescriptor clone;

    clone = new PlatformNameDescriptor();
    clone.languageCode = languageCode;
    clone.setTextAndCharset( text, charset );
    // Overrides the length that setTextAndCharset just computed with this descriptor's length.
    clone.setLength( length );
    clone.setPayload ( getPayload().clone() );
    clone.setExtra(getExtra());

    return clone;
  }

  @Override
  public final TextDescriptor3 clone() {
      return copy();
  }
}
