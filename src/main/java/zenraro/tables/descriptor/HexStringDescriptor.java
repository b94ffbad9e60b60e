package zenraro.tables.descriptor;

/**
 * Target IPv6 source slash descriptor (tag 0x11) of an INT, kept as the raw body.
 */
public final class HexStringDescriptor extends TextDescriptor3 {

	public HexStringDescriptor() {
		super((byte) 0x11);
	}

	public HexStringDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
	}

	@Override
	public HexStringDescriptor clone() {
		HexStringDescriptor d = new HexStringDescriptor();
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
