/*
 * Models a descriptor with tag 6 whose size is carried in a BerLength. Parsing reads the BER
 * length right after the tag byte, then takes the first content byte as value. getLength and
 * getTotalSize both derive from that BerLength, so the total is one tag byte, plus the length
 * field's bytes, plus the content length.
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
		super((byte)_TAG1);

		this.bits = new BerLength(24, 8);
	}

	//-------------------------------------------------------------------------------------------
	public ChannelDescriptor(byte block[], int offset)
	{
		super((byte)_TAG1);

		int ofs = offset;

		// The length field starts one byte past the tag, and its getBitCount()/8 gives how many
		// bytes it occupies, which locates the value byte right after it.
		this.bits  = new BerLength(block, ofs + 1, 0, 0);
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
		// Example: a two-byte length field (16 bits) holding 5 gives 1 + 2 + 5 = 8 bytes.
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
		// Builds a fixed 12-byte image: the tag, the constant bytes below, then seven zero bytes;
		// neither value nor bits is read here.
		byte[] block = new byte[12];

		block[0] = _TAG1; 
		block[1] = (byte)0x80; 
		block[2] = (byte)0x80; 
		block[3] = (byte)0x08; 
		block[4] = (byte)0x01;
		block[5] = (byte)0x0;
		block[6] = (byte)0x0;
		block[7] = (byte)0x0;
		block[8] = (byte)0x0;
		block[9] = (byte)0x0;
		block[10] = (byte)0x0;
		block[11] = (byte)0x0;

		return block;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final ChannelDescriptor clone()
	{
		ChannelDescriptor result = new ChannelDescriptor();

		result.value = this.getValue();
		result.setPayload((byte[])super.getPayload().clone());
		result.setExtra(super.getExtra());
		result.setBitCount(this.getLength());

		return result;
	}

	//-------------------------------------------------------------------------------------------
	private static final byte _TAG1 = 6;
}
