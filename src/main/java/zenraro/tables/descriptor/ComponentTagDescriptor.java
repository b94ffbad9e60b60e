/*
 * Stream identifier descriptor as a ByteDescriptor under tag 0x52; the component tag is the single
 * value byte at body offset 0, and clone copies it through copyInto.
 */
package zenraro.tables.descriptor;

/**
 * Stream identifier descriptor (tag 0x52): one component tag byte.
 */
public final class ComponentTagDescriptor extends ByteDescriptor {

	public ComponentTagDescriptor() {
		super((byte) 0x52);
	}

	public ComponentTagDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
	}

	public byte getComponentTag() {
		return getValue();
	}

	public void setComponentTag(byte tag) {
		setValue(tag);
	}

	@Override
	public ComponentTagDescriptor clone() {
		return copyInto(new ComponentTagDescriptor());
	}
}
