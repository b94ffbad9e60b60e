/*
 * Holds a one-bit flag with a 15-bit value in one 16-bit field and a second 15-bit value in the
 * next, after the two-byte header; the default length 4 covers both fields.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class ValueDescriptor extends GenericDescriptor {

	private byte flag;
	private short value;
	private short otherValue;

	public ValueDescriptor() {
		super((byte) 0x0C);
		this.length = 4;
	}

	public ValueDescriptor(byte content[], int offset) {
		super(content, offset);
		int i = offset + 2;
		flag = (byte) ByteUtils.readBits(content, i, 0, 1);
		value = (short) ByteUtils.readBits(content, i, 1, 15);
		i += 2;
		// Only the low 15 bits of the second field are read; serialize always sets its top bit.
		otherValue = (short) ByteUtils.readBits(content, i, 1, 15);
	}

	public final byte getFlag() {
		return flag;
	}

	public final void setFlag(byte flag) {
		this.flag = flag;
	}

	public final short getValue() {
		return value;
	}

	public final void setValue(short value) {
		this.value = value;
	}

	public final short getOtherValue() {
		return otherValue;
	}

	public final void setOtherValue(short otherValue) {
		this.otherValue = otherValue;
	}

	@Override
	public final byte[] serialize() {
		byte result[] = super.serialize();
		// flag 1 and value 0x0123 give 0x8123; value must stay below 0x8000 or it reaches the flag
		// bit.
		byte temp[] = ByteUtils.shortToBytes((short) (value + (flag << 15)));
		System.arraycopy(temp, 0, result, 2, 2);
		// 0x8000 sets the unread top bit, so otherValue 7 becomes 0x8007.
		temp = ByteUtils.shortToBytes((short) (0x8000 + otherValue));
		System.arraycopy(temp, 0, result, 4, 2);
		return result;
	}

	private ValueDescriptor copy() {
		ValueDescriptor valueDescriptor = new ValueDescriptor();
		valueDescriptor.setFlag(getFlag());
		valueDescriptor.setValue(getValue());
		valueDescriptor.setOtherValue(getOtherValue());
		valueDescriptor.setLength(length);
		valueDescriptor.setPayload(getPayload().clone());
		valueDescriptor.setExtra(getExtra());
		return valueDescriptor;
	}

	@Override
	public final GenericDescriptor clone() {
		return copy();
	}
}
