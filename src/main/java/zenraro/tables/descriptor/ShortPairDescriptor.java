package zenraro.tables.descriptor;

/**
 * Time shifted event descriptor (tag 0x4F): reference service id and reference event id.
 */
public final class ShortPairDescriptor extends ShortListDescriptor {

	public ShortPairDescriptor() {
		super((byte) 0x4F);
		setValueAt(1, (short) 0);
	}

	public ShortPairDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
	}

	@Override
	public ShortPairDescriptor clone() {
		return copyInto(new ShortPairDescriptor());
	}
}
