/*
 * Holds two 22-bit values, each packed into three bytes whose top two bits are not read, after the
 * two-byte header; the default length 6 covers both.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class RangeDescriptor extends GenericDescriptor {

	private int rangeStart;
	private int rangeEnd;

	public RangeDescriptor() {
		super((byte) 0x10);
		this.length = 6;
	}

	public RangeDescriptor(byte content[], int offset) {
		super(content, offset);
		int i = offset + 2;
		// Each value starts at bit 2 of its first byte: the first at offset+2, the second three
		// bytes later.
		rangeStart = ByteUtils.readBits(content, i, 2, 22);

		i += 3;
		rangeEnd = ByteUtils.readBits(content, i, 2, 22);
	}

	public final int getRangeStart() {
		return rangeStart;
	}

	public final void setRangeStart(int i) {
		rangeStart = i;
	}

	public final int getRangeEnd() {
		return rangeEnd;
	}

	public final void setRangeEnd(int i) {
		rangeEnd = i;
	}

	@Override
	public final byte[] serialize() {
		byte ret[] = super.serialize();
		// Adding 0xC00000 sets the two unread top bits of the 24-bit field, so rangeStart 5
		// becomes 0xC00005; only the last three of the four bytes from intToBytes are copied.
		byte temp[] = ByteUtils.intToBytes(0xC00000 + rangeStart);
		System.arraycopy(temp, 1, ret, 2, 3);
		temp = ByteUtils.intToBytes(0xC00000 + rangeEnd);
		System.arraycopy(temp, 1, ret, 5, 3);
		return ret;
	}

	private RangeDescriptor copy() {
		RangeDescriptor rangeDescriptor = new RangeDescriptor();
		rangeDescriptor.setRangeStart(getRangeStart());
		rangeDescriptor.setRangeEnd(getRangeEnd());
		rangeDescriptor.setLength(length);
		rangeDescriptor.setPayload(getPayload().clone());
		rangeDescriptor.setExtra(getExtra());
		return rangeDescriptor;
	}

	@Override
	public final GenericDescriptor clone() {
		return copy();
	}
}
