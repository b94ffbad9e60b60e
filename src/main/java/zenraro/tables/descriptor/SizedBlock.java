/*
 * Holds one tagged block: a tag byte, a length field read and written by BerLength, then the data
 * bytes. Parsing finds the data after the length field, using getBitCount()/8 as its width;
 * setData rebuilds the length so getLength, getTotalSize and serialize follow the new array.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.BerLength;

/**
 * Decoder specific information (tag 0x05): a BerLength length field followed by opaque bytes.
 */
public final class SizedBlock extends ObjectDescriptor
{
	private BerLength bits;
	private byte[]    data;

	public SizedBlock()
	{
		super((byte)0x05);
		this.data = new byte[0];
		this.bits = new BerLength(24, 0);
	}

	public SizedBlock(byte[] block, int offset)
	{
		super((byte)0x05);
		this.bits = new BerLength(block, offset + 1, 0, 0);
		int ofs = offset + 1 + this.bits.getBitCount()/8;
		// Copies no more than the buffer holds: a length of 10 with 4 bytes left gives 4 bytes,
		// and a negative remainder gives 0.
		this.data = new byte[Math.max(0, Math.min(this.bits.getValue(), block.length - ofs))];
		System.arraycopy(block, ofs, this.data, 0, this.data.length);
	}

	@Override
	public final int getLength()
	{
		return this.bits.getValue();
	}

	@Override
	public final int getTotalSize()
	{
		// Tag byte, plus the length field's bytes, plus the length's value.
		return 1 + this.bits.getBitCount()/8 + this.bits.getValue();
	}

	public final byte[] getData()
	{
		return this.data;
	}

	public final void setData(byte[] data)
	{
		this.data = data;
		this.bits = new BerLength(24, data.length);
	}

	@Override
	public final byte[] serialize()
	{
		byte[] block = new byte[getTotalSize()];
		block[0] = getTag();
		try
		{
			byte[] len = this.bits.encode(0);
			System.arraycopy(len, 0, block, 1, len.length);
		}
		catch (Exception e)
		{
		}
		// The data starts at the same offset the parsing constructor reads it from.
		System.arraycopy(this.data, 0, block, 1 + this.bits.getBitCount()/8, this.data.length);
		return block;
	}

	@Override
	public final SizedBlock clone()
	{
		SizedBlock result = new SizedBlock();
		// setData is given a copy of the array, so the clone does not share it.
		result.setData(this.data.clone());
		result.setExtra(getExtra());
		return result;
	}
}
