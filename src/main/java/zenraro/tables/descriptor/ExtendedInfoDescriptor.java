/*
 * Holds an IOD descriptor that is either built empty or parsed from a buffer, and writes it back
 * with serialize: codeType and codeValue sit at offsets 2 and 3, and the nested descriptor starts
 * at offset 4.
 */
package zenraro.tables.descriptor;

/**
 * IOD descriptor (tag 0x1D): scope of the IOD label (codeType), the IOD label (codeValue) and the
 * initial object descriptor (initialObjectDescriptor).
 */
public final class ExtendedInfoDescriptor extends GenericDescriptor {

	private byte codeType;
	private byte codeValue;
	private NestedPayload initialObjectDescriptor;

	public ExtendedInfoDescriptor() {
		super((byte) 0x1D);
		codeType = 0x10;
		initialObjectDescriptor = new NestedPayload();
		// The length is the two label bytes plus the whole nested descriptor, and the byte cast
		// keeps only the low 8 bits.
		length = (byte) (2 + initialObjectDescriptor.getTotalSize());
	}

	public ExtendedInfoDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		codeType = buffer[offset + 2];
		codeValue = buffer[offset + 3];
		initialObjectDescriptor = new NestedPayload(buffer, offset + 4);
	}

	public byte getCodeType() {
		return codeType;
	}

	public byte getCodeValue() {
		return codeValue;
	}

	public NestedPayload getInitialObjectDescriptor() {
		return initialObjectDescriptor;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		array[2] = codeType;
		array[3] = codeValue;
		byte[] iod = initialObjectDescriptor.serialize();
		// The copy is clipped to the array that super.serialize sized from length.
		System.arraycopy(iod, 0, array, 4, Math.min(iod.length, array.length - 4));
		return array;
	}

	@Override
	public ExtendedInfoDescriptor clone() {
		ExtendedInfoDescriptor d = new ExtendedInfoDescriptor();
		d.codeType = codeType;
		d.codeValue = codeValue;
		d.initialObjectDescriptor = initialObjectDescriptor.clone();
		// This keeps the source length instead of the one the no-arg constructor computed.
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
