/*
 * Holds the IOD descriptor's two label bytes and a NestedPayload that starts at body byte 2;
 * serialize writes the two bytes, then the nested payload's serialized form clipped to the length.
 */
package zenraro.tables.descriptor;

/**
 * IOD descriptor (tag 0x1D): scope of the IOD label (codeType), the IOD label (codeValue) and the
 * initial object descriptor (payload2).
 */
public final class ExtendedInfoDescriptor extends GenericDescriptor {

	private byte codeType;
	private byte codeValue;
	private NestedPayload payload2;

	public ExtendedInfoDescriptor() {
		super((byte) 0x1D);
		codeType = 0x10;
		payload2 = new NestedPayload();
		// The 2 covers codeType and codeValue ahead of the nested payload.
		length = (byte) (2 + payload2.getTotalSize());
	}

	public ExtendedInfoDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		codeType = buffer[offset + 2];
		codeValue = buffer[offset + 3];
		payload2 = new NestedPayload(buffer, offset + 4);
	}

	public byte getCodeType() {
		return codeType;
	}

	public byte getCodeValue() {
		return codeValue;
	}

	public NestedPayload getPayload2() {
		return payload2;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		array[2] = codeType;
		array[3] = codeValue;
		byte[] iod = payload2.serialize();
		System.arraycopy(iod, 0, array, 4, Math.min(iod.length, array.length - 4));
		return array;
	}

	@Override
	public ExtendedInfoDescriptor clone() {
		// The default instance's nested payload is replaced by a clone of this one, and its length
		// by the source's.
		ExtendedInfoDescriptor d = new ExtendedInfoDescriptor();
		d.codeType = codeType;
		d.codeValue = codeValue;
		d.payload2 = payload2.clone();
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
