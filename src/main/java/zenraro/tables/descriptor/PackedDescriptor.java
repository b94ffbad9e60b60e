package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

/**
 * DTS audio descriptor (tag 0x7B): 40 packed bits (sample rate code = typeCode, bit rate code =
 * countCode, blocks = channel, frame size = pid, surround mode = mode, LFE flag = flagBit, extended
 * surround flags = flags) followed by additional info bytes (additionalInfo).
 */
public final class PackedDescriptor extends TextDescriptor3 {

	private byte typeCode;   // 4 bits
	private byte countCode;  // 6 bits
	private byte channel;    // 7 bits
	private short pid;       // 14 bits
	private byte mode;       // 6 bits
	private byte flagBit;    // 1 bit
	private byte flags;      // 2 bits
	private byte[] additionalInfo = new byte[0];

	public PackedDescriptor() {
		super((byte) 0x7B);
		length = 5;
	}

	public PackedDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		int i = offset + 2;
		typeCode = (byte) ByteUtils.readBits(buffer, i, 0, 4);
		countCode = (byte) ByteUtils.readBits(buffer, i, 4, 6);
		channel = (byte) ByteUtils.readBits(buffer, i + 1, 2, 7);
		pid = (short) ByteUtils.readBits(buffer, i + 2, 1, 14);
		mode = (byte) ByteUtils.readBits(buffer, i + 3, 7, 6);
		flagBit = (byte) ByteUtils.readBits(buffer, i + 4, 5, 1);
		flags = (byte) ByteUtils.readBits(buffer, i + 4, 6, 2);
		int n = Math.max(0, Math.min(getLength() - 5, buffer.length - i - 5));
		additionalInfo = new byte[n];
		System.arraycopy(buffer, i + 5, additionalInfo, 0, n);
	}

	public byte getTypeCode() { return typeCode; }
	public void setTypeCode(byte v) { typeCode = v; }
	public byte getCountCode() { return countCode; }
	public void setCountCode(byte v) { countCode = v; }
	public byte getChannel() { return channel; }
	public void setChannel(byte v) { channel = v; }
	public short getPid() { return pid; }
	public void setPid(short v) { pid = v; }
	public byte getMode() { return mode; }
	public void setMode(byte v) { mode = v; }
	public byte getFlagBit() { return flagBit; }
	public void setFlagBit(byte v) { flagBit = v; }
	public byte getFlags() { return flags; }
	public void setFlags(byte v) { flags = v; }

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
		long bits = ((long) (typeCode & 0x0F) << 36) | ((long) (countCode & 0x3F) << 30)
				| ((long) (channel & 0x7F) << 23) | ((long) (pid & 0x3FFF) << 9)
				| ((long) (mode & 0x3F) << 3) | ((flagBit & 0x01) << 2) | (flags & 0x03);
		for (int k = 0; k < 5; k++) {
			array[2 + k] = (byte) (bits >> (8 * (4 - k)));
		}
		System.arraycopy(additionalInfo, 0, array, 7, Math.min(additionalInfo.length, array.length - 7));
		return array;
	}

	@Override
	public PackedDescriptor clone() {
		PackedDescriptor d = new PackedDescriptor();
		d.typeCode = typeCode;
		d.countCode = countCode;
		d.channel = channel;
		d.pid = pid;
		d.mode = mode;
		d.flagBit = flagBit;
		d.flags = flags;
		d.additionalInfo = additionalInfo.clone();
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
