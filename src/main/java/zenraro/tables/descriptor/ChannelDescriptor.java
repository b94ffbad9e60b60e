/*
 * Parses and builds a descriptor with tag 6 that holds a variable-length length field and a single
 * value byte. The parsing constructor reads the length field with BerLength starting just after
 * the tag byte, then takes the value byte that follows it. serialize writes the tag, then the
 * length as 7-bit groups, then the value byte. getTotalSize and serialize both use getBitCount()/8
 * as the number of length-field bytes, so they agree on where the value byte sits.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.BerLength;

public final class ChannelDescriptor extends ObjectDescriptor
{
	private BerLength bits;
	private byte      value;

	//-------------------------------------------------------------------------------------------
	public ChannelDescriptor()
	{
		super(TAG);

		this.bits = new BerLength(24, 8);
		this.value = (byte)0x01;
	}

	//-------------------------------------------------------------------------------------------
	public ChannelDescriptor(byte block[], int offset)
	{
		super(TAG);

		int ofs = offset;

		this.bits  = new BerLength(block, ofs + 1, 0, 0);
		// The value byte sits just past the tag byte (+1) and past the getBitCount()/8 bytes of
		// the length field.
		this.value = block[ofs + 1 + this.bits.getBitCount()/8];
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final int getLength() 
	{
		return this.bits.getValue();
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final int getTotalSize() 
	{
		// The tag byte, plus the length-field bytes, plus the length value. A one-byte field
		// holding 1 gives 1 + 1 + 1 = 3.
		return 1 + this.bits.getBitCount()/8 + this.bits.getValue();
	}

	//-------------------------------------------------------------------------------------------
	private void setBitCount(int rhs)
	{
		this.bits = new BerLength(24, rhs);
	}

	//-------------------------------------------------------------------------------------------
	public final byte getValue()
	{
		return this.value;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final byte[] serialize()
	{
		byte[] block = new byte[this.getTotalSize()];
		int    n     = this.bits.getBitCount()/8;

		block[0] = TAG; 
		for (int i = 0; i < n; i++)
		{
			// Writes the most significant group first and sets bit 7 on every byte but the last.
			// With n = 2 and value 300, byte one is (300 >> 7) & 0x7F = 2 | 0x80 = 0x82, and byte
			// two is 300 & 0x7F = 0x2C.
			block[1 + i] = (byte)(((this.bits.getValue() >> (7*(n - 1 - i))) & 0x7F) | (i < n - 1 ? 0x80 : 0));
		}
		// The value byte lands right after the length bytes, which matches where the parsing
		// constructor reads it.
		block[1 + n] = this.value;

		return block;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final ChannelDescriptor clone()
	{
		ChannelDescriptor result = new ChannelDescriptor();

		result.value = this.getValue();
		result.setPayload(super.getPayload().clone());
		result.setExtra(super.getExtra());
		result.setBitCount(this.getLength());

		return result;
	}

	//-------------------------------------------------------------------------------------------
	private static final byte TAG = 6;
}
