package zenraro.tables.descriptor;

/**
 * FMC descriptor (tag 0x1F): the ES id is the 16-bit value; the rest of the body is kept as read.
 */
public final class ShortValueDescriptor extends ShortDescriptor {

	public ShortValueDescriptor() {
		super((byte) 0x1F);
	}

	public ShortValueDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
	}

	@Override
	public ShortValueDescriptor clone() {
		return copyInto(new ShortValueDescriptor());
	}

	@Override
	public String toString() {
		return GenericDescriptor.tagName(tag);
	}
}
