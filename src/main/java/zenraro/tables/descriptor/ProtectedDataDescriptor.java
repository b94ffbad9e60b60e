package zenraro.tables.descriptor;

import com.cytaria.polarcommons.BerLength;
import com.cytaria.polarcommons.ByteUtils;

/**
 * Decoder configuration (tag 0x04) of an ES descriptor: object type (segment), 6-bit stream type
 * (version), up-stream flag (current), 24-bit buffer size (timestamp), maximum (startTime) and
 * average (duration) bit rates, then the decoder specific information block.
 */
public final class ProtectedDataDescriptor extends ObjectDescriptor
{
	private BerLength  bits;
	private byte       segment;
	private byte       version;
	private boolean    current;
	private int        timestamp;
	private int        startTime;
	private int        duration;
	private SizedBlock decoderSpecificInfo;

	public ProtectedDataDescriptor()
	{
		super((byte)0x04);
		this.decoderSpecificInfo = new SizedBlock();
		this.bits = new BerLength(24, 13 + this.decoderSpecificInfo.getTotalSize());
	}

	public ProtectedDataDescriptor(byte[] block, int offset)
	{
		super((byte)0x04);
		this.bits = new BerLength(block, offset + 1, 0, 0);
		int i = offset + 1 + this.bits.getBitCount()/8;
		this.segment   = block[i];
		this.version   = (byte) ByteUtils.readBits(block, i + 1, 0, 6);
		this.current   = ByteUtils.readBits(block, i + 1, 6, 1) == 1;
		this.timestamp = ByteUtils.readBits(block, i + 2, 0, 24);
		this.startTime = ByteUtils.readBits(block, i + 5, 0, 32);
		this.duration  = ByteUtils.readBits(block, i + 9, 0, 32);
		i += 13;
		// The specific information block is optional: only read when the length leaves room.
		if (i < offset + getTotalSize() && i < block.length)
			this.decoderSpecificInfo = new SizedBlock(block, i);
		else
			this.decoderSpecificInfo = new SizedBlock();
	}

	@Override
	public final int getLength()
	{
		return this.bits.getValue();
	}

	@Override
	public final int getTotalSize()
	{
		return 1 + this.bits.getBitCount()/8 + this.bits.getValue();
	}

	public final byte getSegment()
	{
		return this.segment;
	}

	public final byte getVersion()
	{
		return this.version;
	}

	public final boolean isCurrent()
	{
		return this.current;
	}

	public final int getTimestamp()
	{
		return this.timestamp;
	}

	public final int getStartTime()
	{
		return this.startTime;
	}

	public final int getDuration()
	{
		return this.duration;
	}

	public final SizedBlock getDecoderSpecificInfo()
	{
		return this.decoderSpecificInfo;
	}

	@Override
	public final byte[] serialize()
	{
		byte[] block = new byte[getTotalSize()];
		block[0] = getTag();
		int i = 1;
		try
		{
			byte[] len = this.bits.encode(0);
			System.arraycopy(len, 0, block, i, len.length);
		}
		catch (Exception e)
		{
		}
		i += this.bits.getBitCount()/8;
		block[i++] = this.segment;
		block[i++] = (byte) ((this.version << 2) | (this.current ? 0x02 : 0) | 0x01);
		byte[] b = ByteUtils.intToBytes(this.timestamp);
		System.arraycopy(b, 1, block, i, 3); i += 3;
		ByteUtils.putInt(block, i, this.startTime); i += 4;
		ByteUtils.putInt(block, i, this.duration); i += 4;
		System.arraycopy(this.decoderSpecificInfo.serialize(), 0, block, i, this.decoderSpecificInfo.getTotalSize());
		return block;
	}

	@Override
	public final ProtectedDataDescriptor clone()
	{
		ProtectedDataDescriptor result = new ProtectedDataDescriptor();
		result.segment   = this.segment;
		result.version   = this.version;
		result.current   = this.current;
		result.timestamp = this.timestamp;
		result.startTime = this.startTime;
		result.duration  = this.duration;
		result.decoderSpecificInfo  = this.decoderSpecificInfo.clone();
		result.bits      = new BerLength(24, 13 + result.decoderSpecificInfo.getTotalSize());
		result.setExtra(getExtra());
		return result;
	}
}
