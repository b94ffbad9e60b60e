/*
 * Reads and writes a decoder configuration descriptor whose length is a BER-coded field rather
 * than one byte. bits holds both that length value and its width, and getLength, getTotalSize and
 * serialize all take their sizes from it. The parsing constructor reads 13 fixed body bytes after
 * the length, then the optional nested block. serialize writes them back in the same layout, and
 * clone rebuilds the length instead of copying it.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.BerLength;
import com.cytaria.polarcommons.ByteUtils;

/**
 * Decoder configuration (tag 0x04) of an ES descriptor: object type, 6-bit stream type, up-stream
 * flag, 24-bit buffer size, maximum and average bit rates, then the decoder specific information
 * block.
 */
public final class ProtectedDataDescriptor extends ObjectDescriptor
{
	private BerLength  bits;
	private byte       objectType;
	private byte       streamType;
	private boolean    upStream;
	private int        bufferSize;
	private int        maxBitrate;
	private int        avgBitrate;
	private SizedBlock decoderSpecificInfo;

	public ProtectedDataDescriptor()
	{
		super((byte)0x04);
		this.decoderSpecificInfo = new SizedBlock();
		// The length value is the 13 fixed body bytes plus the total size of the nested block.
		this.bits = new BerLength(24, 13 + this.decoderSpecificInfo.getTotalSize());
	}

	public ProtectedDataDescriptor(byte[] block, int offset)
	{
		super((byte)0x04);
		this.bits = new BerLength(block, offset + 1, 0, 0);
		// i skips the tag byte and the length field, whose width in bytes is getBitCount()/8.
		int i = offset + 1 + this.bits.getBitCount()/8;
		this.objectType = block[i];
		// Byte i+1 carries streamType in its top 6 bits, then the up-stream flag, then one bit
		// that serialize always sets to 1.
		this.streamType = (byte) ByteUtils.readBits(block, i + 1, 0, 6);
		this.upStream   = ByteUtils.readBits(block, i + 1, 6, 1) == 1;
		// The fields at i+2, i+5 and i+9 take 3, 4 and 4 bytes, so the fixed part ends at i+13.
		this.bufferSize = ByteUtils.readBits(block, i + 2, 0, 24);
		this.maxBitrate = ByteUtils.readBits(block, i + 5, 0, 32);
		this.avgBitrate = ByteUtils.readBits(block, i + 9, 0, 32);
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
		// This is the tag byte, plus the length field width, plus the body. For example, a 3-byte
		// length field and a body of 20 give 24.
		return 1 + this.bits.getBitCount()/8 + this.bits.getValue();
	}

	public final byte getObjectType()
	{
		return this.objectType;
	}

	public final byte getStreamType()
	{
		return this.streamType;
	}

	public final boolean isUpStream()
	{
		return this.upStream;
	}

	public final int getBufferSize()
	{
		return this.bufferSize;
	}

	public final int getMaxBitrate()
	{
		return this.maxBitrate;
	}

	public final int getAvgBitrate()
	{
		return this.avgBitrate;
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
			// If encode throws, the length bytes stay zero and writing still continues after the
			// width that getBitCount gives.
			byte[] len = this.bits.encode(0);
			System.arraycopy(len, 0, block, i, len.length);
		}
		catch (Exception e)
		{
		}
		i += this.bits.getBitCount()/8;
		block[i++] = this.objectType;
		block[i++] = (byte) ((this.streamType << 2) | (this.upStream ? 0x02 : 0) | 0x01);
		// Only the last 3 of the 4 bytes from intToBytes are written, to match the 24-bit read of
		// bufferSize.
		byte[] b = ByteUtils.intToBytes(this.bufferSize);
		System.arraycopy(b, 1, block, i, 3); i += 3;
		ByteUtils.putInt(block, i, this.maxBitrate); i += 4;
		ByteUtils.putInt(block, i, this.avgBitrate); i += 4;
		// The nested block is written last, at 1 plus the length width plus 13.
		System.arraycopy(this.decoderSpecificInfo.serialize(), 0, block, i, this.decoderSpecificInfo.getTotalSize());
		return block;
	}

	@Override
	public final ProtectedDataDescriptor clone()
	{
		ProtectedDataDescriptor result = new ProtectedDataDescriptor();
		result.objectType = this.objectType;
		result.streamType = this.streamType;
		result.upStream   = this.upStream;
		result.bufferSize = this.bufferSize;
		result.maxBitrate = this.maxBitrate;
		result.avgBitrate = this.avgBitrate;
		result.decoderSpecificInfo  = this.decoderSpecificInfo.clone();
		// The length is recomputed from the cloned nested block instead of copied from this.bits.
		result.bits      = new BerLength(24, 13 + result.decoderSpecificInfo.getTotalSize());
		result.setExtra(getExtra());
		return result;
	}
}
