package zenraro.tables.descriptor;

/**
 * Service move descriptor (tag 0x60): new original network id, new transport stream id and new
 * service id.
 */
public final class ThreeValueDescriptor extends ShortListDescriptor {

	public ThreeValueDescriptor() {
		super((byte) 0x60);
		setValueAt(2, (short) 0);
	}

	public ThreeValueDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
	}

	public short getFirst() {
		return getValueAt(0);
	}

	public void setFirst(short value) {
		setValueAt(0, value);
	}

	public short getSecond() {
		return getValueAt(1);
	}

	public void setSecond(short value) {
		setValueAt(1, value);
	}

	public short getThird() {
		return getValueAt(2);
	}

	public void setThird(short value) {
		setValueAt(2, value);
	}

	@Override
	public ThreeValueDescriptor clone() {
		return copyInto(new ThreeValueDescriptor());
	}
}
