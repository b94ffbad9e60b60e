package com.cytaria.polarcommons;

/**
 * Length field of tag-length-value triplet in ASN1 BER encoding.<br/>
 * 
 * Length is encoded in definite form.<br/>
 * Maximum number of octets to be encoded is four.<br/>
 *
 */
public final class BerLength
{
	/** Format for encoding/decoding unary value length */
	private static final int UNARY = 0x01;
	/** Format for encoding/decoding long form value length */
	private static final int LONG_FORM = 0x00;
	
	private int bitCount;
	private int value;
	
	/**
	 * Length field in definite format.<br/>
	 * 
	 * @param bitCount number of bits used to encode the length
	 * @param value length value
	 */
	public BerLength(int bitCount, int value)
	{
		this.bitCount = bitCount;
		this.value = value;
	}
	
	/**
	 * Creates a ASN1 BER format Length object.<br/>
	 * 
	 * @param buffer memory containing the ASN1 BER Length
	 * @param offset offset in buffer where the Length starts
	 * @param bitLength bit offset passed to the bit reader
	 * @param format Length format within encoding (unary or long)
	 * 
	 */
	public BerLength(byte[] buffer, int offset, int bitLength, int format)
	{
		switch (format)
		{
			case LONG_FORM:
			{
				decodeLong(buffer, offset, bitLength);
			}	break;
			case UNARY:
			{
				decodeUnary(buffer, offset, bitLength);
			}	break;
		}
	}
	
	// ----------------------------------------------------------------
	//	Methods
	// ----------------------------------------------------------------
	
	/**
	 * Decodes ASN1 BER Length from bytes contained in the buffer.<br/>
	 * Uses long form encoding.
	 * 
	 * @param buffer array of bytes containing the length
	 * @param offset offset in buffer from where the length starts
	 * @param bitLength bit offset passed to the bit reader
	 */
	private void decodeLong(byte[] buffer, int offset, int bitLength)
	{
		int bit = 0;
		value = ByteUtils.readBits(buffer, offset, bitLength, 8) & 0x7f;
		bit++;
		while (ByteUtils.readBits(buffer, offset + bit - 1, bitLength, 1) == 1)
		{
			if (bit == 4)
			{
				// error: max 4 octets allowed for length encoding
				value = -1;
				break;
			}
			value <<= 7;
			value += (ByteUtils.readBits(buffer, offset + bit, bitLength, 8) & 0x7f);
			bit++;
		}
		
		bitCount = bit * 8;
	}
	
	/**
	 * Decodes ASN1 BER Length from bytes contained in the buffer.<br/>
	 * Uses unary form encoding.
	 * 
	 * @param buffer array of bytes containing the length
	 * @param offset offset in buffer from where the length starts
	 * @param bitLength bit offset passed to the bit reader
	 */
	private void decodeUnary(byte[] buffer, int offset, int bitLength)
	{
		int bit = 0;
		
		while (ByteUtils.readBits(buffer, offset, bitLength + bit, 1) == 1)
		{
			bit++;
			if (bit > 7)
			{
				// error: unary prefix is too long
				value = -1;
				return;
			}
		}
		bit++;
		value = ByteUtils.readBits(buffer, offset, bitLength + bit, bit * 4);
		bitCount = bit * 5;
	}
	
	/**
	 * Encodes ASN1 BER length into bytes (definite form of length).<br/>
	 * The value is shifted out while encoding.
	 * 
	 * @return byte array containing ASN1 BER length in binary form
	 */
	private byte[] encodeBytes() throws Exception
	{
		if (bitCount > 32)
		{
			// error: only 32 bits or less can be encoded in this implementation
			throw new Exception();
		}
		
		if (bitCount % 8 != 0)
		{
			// error: only integral number of bytes can be encoded in this implementation
			throw new Exception();
		}
		
		byte[] buffer = new byte[bitCount / 8];
		for (int octet = buffer.length - 1; octet >= 0; octet--)
		{
			int seg = value & 0x7f;
			if (octet == buffer.length - 1)
			{
				buffer[octet] = (byte) seg;
			}
			else
			{
				buffer[octet] = (byte) (seg + 0x80);
			}
			
			value >>= 7;
		}
		return buffer;
	}
	
	// ----------------------------------------------------------------
	//	Accessors
	// ----------------------------------------------------------------
	
	public final int getBitCount()
	{
		return this.bitCount;
	}
	
	public final int getValue()
	{
		return this.value;
	}
	
	// ----------------------------------------------------------------
	//	Public API
	// ----------------------------------------------------------------
	
	/**
	 * Encodes Length (definite form of length).<br/>
	 * 
	 * @param format encoding parameter: long form or unary form
	 * @return ASN1 BER encoded length in a buffer, null for unary form
	 * @throws Exception if encoding format is not supported
	 */
	public final byte[] encode(int format) throws Exception
	{
		byte[] buffer = null;
		
		switch (format)
		{
			case LONG_FORM:
			{
				buffer = encodeBytes();
			}	break;
			case UNARY:
			{
				// unary format encoding is not supported
			}	break;
			default:
			{
				// error: unknown format
				throw new Exception();
			}
		}
		
		return buffer;
	}
	
}
