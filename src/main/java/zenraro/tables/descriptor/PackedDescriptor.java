/*
 * Parses and rebuilds a DTS audio descriptor. The parsing constructor unpacks seven bit fields
 * from the five body bytes after the 2-byte header. serialize packs them back in the same order,
 * and clone copies every field into a fresh instance. The setters change only the fields, and
 * length stays as the constructors or clone set it.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

/**
 * DTS audio descriptor (tag 0x7B): 40 packed bits (sample rate code, bit rate code, block count,
 * frame size, surround mode, LFE flag, extended surround flags) followed by additional info bytes.
 */
public final class PackedDescriptor extends TextDescriptor3 {

	private byte sampleRateCode;        // 4 bits
	private byte bitRateCode;           // 6 bits
	private byte blockCount;            // 7 bits
	private short frameSize;            // 14 bits
	private byte surroundMode;          // 6 bits
	private byte lfeFlag;               // 1 bit
	private byte extendedSurroundFlags; // 2 bits
	private byte[] additionalInfo = new byte[0];

	public PackedDescriptor() {
		super((byte) 0x7B);
		length = 5;
	}

	public PackedDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		int i = offset + 2;
		sampleRateCode = (byte) ByteUtils.readBits(buffer, i, 0, 4);
		bitRateCode = (byte) ByteUtils.readBits(buffer, i, 4, 6);
		// Each read starts at the byte holding the field's first bit, and the rest is a bit
		// offset. blockCount begins at bit 10, which is byte 1 bit 2, and frameSize begins at bit
		// 17, which is byte 2 bit 1.
		blockCount = (byte) ByteUtils.readBits(buffer, i + 1, 2, 7);
		frameSize = (short) ByteUtils.readBits(buffer, i + 2, 1, 14);
		surroundMode = (byte) ByteUtils.readBits(buffer, i + 3, 7, 6);
		lfeFlag = (byte) ByteUtils.readBits(buffer, i + 4, 5, 1);
		extendedSurroundFlags = (byte) ByteUtils.readBits(buffer, i + 4, 6, 2);
		// The additional info is the body beyond 5 bytes, clipped to the bytes left in the buffer
		// and never below zero. For example, a length of 8 with enough bytes present gives 3.
		int n = Math.max(0, Math.min(getLength() - 5, buffer.length - i - 5));
		additionalInfo = new byte[n];
		System.arraycopy(buffer, i + 5, additionalInfo, 0, n);
	}

	public byte getSampleRateCode() { return sampleRateCode; }
	public void setSampleRateCode(byte v) { sampleRateCode = v; }
	public byte getBitRateCode() { return bitRateCode; }
	public void setBitRateCode(byte v) { bitRateCode = v; }
	public byte getBlockCount() { return blockCount; }
	public void setBlockCount(byte v) { blockCount = v; }
	public short getFrameSize() { return frameSize; }
	public void setFrameSize(short v) { frameSize = v; }
	public byte getSurroundMode() { return surroundMode; }
	public void setSurroundMode(byte v) { surroundMode = v; }
	public byte getLfeFlag() { return lfeFlag; }
	public void setLfeFlag(byte v) { lfeFlag = v; }
	public byte getExtendedSurroundFlags() { return extendedSurroundFlags; }
	public void setExtendedSurroundFlags(byte v) { extendedSurroundFlags = v; }

	public byte[] getAdditionalInfo() {
		return additionalInfo;
	}

	/** Sets the additional info bytes that getAdditionalInfo returns. */
	public void setAdditionalInfo(byte[] v) {
		additionalInfo = v;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		// The fields fill a 40-bit value from bit 39 down, in parsing order. Each mask drops the
		// bits beyond that field's width.
		long bits = ((long) (sampleRateCode & 0x0F) << 36) | ((long) (bitRateCode & 0x3F) << 30)
				| ((long) (blockCount & 0x7F) << 23) | ((long) (frameSize & 0x3FFF) << 9)
				| ((long) (surroundMode & 0x3F) << 3) | ((lfeFlag & 0x01) << 2) | (extendedSurroundFlags & 0x03);
		for (int k = 0; k < 5; k++) {
			// Byte k takes bits 39-8k down to 32-8k, so the most significant byte is written
			// first.
			array[2 + k] = (byte) (bits >> (8 * (4 - k)));
		}
		// Extra bytes beyond the space that length allows are dropped.
		System.arraycopy(additionalInfo, 0, array, 7, Math.min(additionalInfo.length, array.length - 7));
		return array;
	}

	@Override
	public PackedDescriptor clone() {
		PackedDescriptor d = new PackedDescriptor();
		d.sampleRateCode = sampleRateCode;
		d.bitRateCode = bitRateCode;
		d.blockCount = blockCount;
		d.frameSize = frameSize;
		d.surroundMode = surroundMode;
		d.lfeFlag = lfeFlag;
		d.extendedSurroundFlags = extendedSurroundFlags;
		// Copying the array keeps the clone from sharing it with this descriptor.
		d.additionalInfo = additionalInfo.clone();
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
