package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Time slice and FEC identifier descriptor (tag 0x77): time slicing flag (first), MPE-FEC
 * (second), frame size (level), max burst duration (code), max average rate (high) and time slice
 * FEC id (low). Id selector bytes after the three fixed bytes are kept in the payload.
 */
public final class StatusDescriptor extends TextDescriptor3 {

	private boolean first;
	private boolean second;
	private byte level;
	private byte code;
	private byte high;
	private byte low;

	public StatusDescriptor() {
		super((byte) 0x77);
		length = 3;
	}

	public StatusDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		int i = offset + 2;
		first = ByteUtils.readBits(buffer, i, 0, 1) == 1;
		second = ByteUtils.readBits(buffer, i, 1, 2) != 0;
		level = (byte) ByteUtils.readBits(buffer, i, 5, 3);
		code = buffer[i + 1];
		high = (byte) ByteUtils.readBits(buffer, i + 2, 0, 4);
		low = (byte) ByteUtils.readBits(buffer, i + 2, 4, 4);
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isSecond() {
		return second;
	}

	public void setSecond(boolean second) {
		this.second = second;
	}

	public byte getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public byte getHigh() {
		return high;
	}

	public void setHigh(byte high) {
		this.high = high;
	}

	public byte getLow() {
		return low;
	}

	public void setLow(byte low) {
		this.low = low;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		array[2] = (byte) ((first ? 0x80 : 0) | (second ? 0x20 : 0) | 0x18 | (level & 0x07));
		array[3] = code;
		array[4] = (byte) ((high << 4) | (low & 0x0F));
		return array;
	}

	@Override
	public StatusDescriptor clone() {
		StatusDescriptor d = new StatusDescriptor();
		d.first = first;
		d.second = second;
		d.level = level;
		d.code = code;
		d.high = high;
		d.low = low;
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
