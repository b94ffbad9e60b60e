package zenraro.tables.descriptor;

/**
 * Target smartcard descriptor (tag 0x06) of an INT: super CA system id and private data, kept as the raw body.
 */
public final class RawDescriptor extends TextDescriptor3 {

	public RawDescriptor() {
		super((byte) 0x06);
	}

	public RawDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
	}

	@Override
	public RawDescriptor clone() {
		RawDescriptor d = new RawDescriptor();
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
