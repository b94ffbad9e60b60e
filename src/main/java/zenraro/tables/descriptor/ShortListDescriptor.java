package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Vector;

/**
 * Descriptor whose body is a list of 16-bit values (tag 0x53, CA system ids). Descriptors made of
 * a fixed number of 16-bit fields extend it with their own tag.
 */
public class ShortListDescriptor extends TextDescriptor3 {

	private Vector values = new Vector(0);

	public ShortListDescriptor() {
		this((byte) 0x53);
	}

	protected ShortListDescriptor(byte tag) {
		super(tag);
	}

	public ShortListDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		for (int i = 2; i + 1 < getTotalSize() && offset + i + 1 < buffer.length; i += 2) {
			values.add(Short.valueOf(ByteUtils.readShort(buffer, offset + i)));
		}
	}

	/** A Vector of Short. */
	public final Vector getValues() {
		return values;
	}

	/** Replaces the list; the length becomes two bytes per value. */
	public final void setValues(Vector values) {
		this.values = values;
		length = (byte) (2 * values.size());
	}

	protected final short getValueAt(int index) {
		return (index < values.size()) ? ((Short) values.get(index)).shortValue() : 0;
	}

	protected final void setValueAt(int index, short value) {
		while (values.size() <= index) {
			values.add(Short.valueOf((short) 0));
		}
		values.set(index, Short.valueOf(value));
		length = (byte) Math.max(getLength(), 2 * values.size());
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		int i = 2;
		for (int n = 0; n < values.size() && i + 1 < array.length; n++, i += 2) {
			ByteUtils.putShort(array, i, ((Short) values.get(n)).shortValue());
		}
		return array;
	}

	/** Copies values, length, payload and extra into d. */
	protected final <T extends ShortListDescriptor> T copyInto(T d) {
		d.setValues(new Vector(values));
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}

	@Override
	public ShortListDescriptor clone() {
		return copyInto(new ShortListDescriptor(tag));
	}
}
