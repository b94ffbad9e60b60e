package zenraro.tables.descriptor;

/**
 * Descriptor whose body is one byte value (tag 0x65, scrambling mode). Other one-byte descriptors
 * extend it with their own tag.
 */
public class ByteDescriptor extends TextDescriptor3 {

	private byte value;

	public ByteDescriptor() {
		this((byte) 0x65);
	}

	protected ByteDescriptor(byte tag) {
		super(tag);
		length = 1;
	}

	public ByteDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		value = buffer[offset + 2];
	}

	public final byte getValue() {
		return value;
	}

	public final void setValue(byte value) {
		this.value = value;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		array[2] = value;
		return array;
	}

	/** Copies value, length, payload and extra into d. */
	protected final <T extends ByteDescriptor> T copyInto(T d) {
		d.setValue(value);
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}

	@Override
	public ByteDescriptor clone() {
		return copyInto(new ByteDescriptor(tag));
	}
}
