/*
 * Keeps a descriptor body that is a plain run of bytes, held as a Vector of Byte. The parsing
 * constructor gathers every byte past the two-byte header, setBytes swaps the list and resets
 * length to its size, and serialize writes the list back into the base array from index 2.
 */
package zenraro.tables.descriptor;

import java.util.Iterator;
import java.util.Vector;

public final class ByteListDescriptor extends TextDescriptor3 {

	private Vector bytes;

	public ByteListDescriptor() {
		super((byte) 0x42);
		this.bytes = new Vector(0);
	}

	public ByteListDescriptor(byte content[], int offset) {
		super(content, offset);
		int i = 2;
		bytes = new Vector(0);
		// Reads content[offset+2] through content[offset+getTotalSize()-1], so a total size of 5
		// yields three bytes.
		while (i < getTotalSize()) {
			byte temp = content[offset + i];
			i++;
			bytes.add(new Byte(temp));
		}
	}

	public final Vector getBytes() {
		return bytes;
	}

	public final void setBytes(Vector vector) {
		bytes = vector;
		length = (byte) (bytes.size());
	}

	@Override
	public final byte[] serialize() {
		byte ret[] = super.serialize();
		int i = 2;
		Iterator it = bytes.iterator();
		while (it.hasNext()) {
			Byte b = (Byte) it.next();
			ret[i] = (byte) b;
			i++;
		}
		return ret;
	}

	private ByteListDescriptor copy() {
		ByteListDescriptor byteListDescriptor = new ByteListDescriptor();
		byteListDescriptor.setBytes(new Vector(getBytes()));
		byteListDescriptor.setLength(length);
		byteListDescriptor.setPayload(getPayload().clone());
		byteListDescriptor.setExtra(getExtra());
		return byteListDescriptor;
	}

	@Override
	public final TextDescriptor3 clone() {
		return copy();
	}
}
