package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Descriptor whose body starts with one 16-bit value (tag 0x4C, reference service id). Other
 * such descriptors extend it with their own tag.
 */
public class ShortDescriptor extends TextDescriptor3 {

	private short value;

	public ShortDescriptor() {
		this((byte) 0x4C);
	}

	protected ShortDescriptor(byte tag) {
		super(tag);
		length = 2;
	}

	public ShortDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		value = ByteUtils.readShort(buffer, offset + 2);
	}

	public final short getValue() {
		return value;
	}

	public final void setValue(short value) {
		this.value = value;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		ByteUtils.putShort(array, 2, value);
		return array;
	}

	/** Copies value, length, payload and extra into d. */
	protected final <T extends ShortDescriptor> T copyInto(T d) {
		d.setValue(value);
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}

	@Override
	public ShortDescriptor clone() {
		return copyInto(new ShortDescriptor(tag));
	}
}
