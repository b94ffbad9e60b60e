/*
 * Holds a 16-bit code followed by a variable run of selector bytes. length counts two bytes for
 * the code plus the selector length. setSelectorBytes keeps that sum by swapping the old array's
 * size for the new one. serialize writes the code at offset 2 and the selector bytes at offset 4,
 * which mirrors what the parsing constructor reads.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class DataDescriptor extends TextDescriptor3
{
	private short code;
	private byte selectorBytes[];

	//-------------------------------------------------------------------------------------------
	public DataDescriptor()
	{
		super(TAG);

		this.selectorBytes = new byte[0];
		// Two bytes for the code, with no selector bytes yet.
		this.length = 2;
	}

	//-------------------------------------------------------------------------------------------
	public DataDescriptor(byte block[], int offset)
	{
		super(block, offset);

		// Here ofs is absolute (offset + 2), unlike the list descriptors, which add offset on each
		// read.
		int ofs = offset + 2;

		this.selectorBytes = new byte[0];
		this.code = ByteUtils.readShort(block, ofs); ofs += 2;
		// A length of 2 or less leaves selectorBytes empty.
		if (super.getLength() > 2)
		{
			// The selector run is whatever the length leaves after the two code bytes.
			this.selectorBytes = new byte[super.getLength() - 2];
			System.arraycopy(block, ofs, this.selectorBytes, 0, this.selectorBytes.length);
		}
	}

	//-------------------------------------------------------------------------------------------
	public final short getCode()
	{
		return this.code;
	}

	//-------------------------------------------------------------------------------------------
	public final byte[] getSelectorBytes()
	{
		return this.selectorBytes;
	}

	//-------------------------------------------------------------------------------------------
	public final void setCode(short rhs)
	{
		this.code = rhs;
	}

	//-------------------------------------------------------------------------------------------
	public final void setSelectorBytes(byte[] rhs)
	{
		// Removes the old array's size before adding the new one. A length of 5 with 3 selector
		// bytes becomes 5 - 3 + 6 = 8 when 6 bytes are set. rhs must not be null, because its
		// length is read right away.
		this.length -= this.selectorBytes.length;
		// The caller's array is kept as given, not copied.
		this.selectorBytes = rhs;
		this.length += this.selectorBytes.length;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final byte[] serialize()
	{
		byte block[] = super.serialize();

		System.arraycopy(ByteUtils.shortToBytes(this.code), 0, block, 2, 2);
		System.arraycopy(this.selectorBytes, 0, block, 4, this.selectorBytes.length);

		return block;
	}

	//-------------------------------------------------------------------------------------------
	private DataDescriptor deepCopy()
	{
		DataDescriptor result = new DataDescriptor();

		result.setCode(this.getCode());
		result.setSelectorBytes(this.getSelectorBytes().clone());
		// Runs after setSelectorBytes so the source length replaces the adjusted one.
		result.setLength(this.length);
		result.setPayload(super.getPayload().clone());
		result.setExtra(super.getExtra());

		return result;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final TextDescriptor3 clone()
	{
		return this.deepCopy();
	}

	//-------------------------------------------------------------------------------------------
	private static final byte TAG = (byte)0x66;
}
