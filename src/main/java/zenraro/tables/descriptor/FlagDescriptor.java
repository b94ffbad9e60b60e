/*
 * Keeps the single flag of a one-byte STD body, reading only bit 0 of that byte when parsing.
 */
package zenraro.tables.descriptor;

/**
 * STD descriptor (tag 0x11): seven reserved bits (written as ones) and the leak valid flag.
 */
public final class FlagDescriptor extends GenericDescriptor {

	private boolean flag;

	public FlagDescriptor() {
		super((byte) 0x11);
		length = 1;
	}

	public FlagDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		flag = (buffer[offset + 2] & 0x01) == 1;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		// The upper seven bits are always written as ones, so true gives 0xFF and false gives
		// 0xFE, whatever bits were parsed.
		array[2] = (byte) (0xFE | (flag ? 1 : 0));
		return array;
	}

	@Override
	public FlagDescriptor clone() {
		FlagDescriptor d = new FlagDescriptor();
		d.setFlag(flag);
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
