/*
 * Parses and rebuilds a content descriptor whose body is a run of two-byte pairs, holding each
 * pair as a BytePair in entries; serialize and clone both walk that Vector in order.
 */
package zenraro.tables.descriptor;

import java.util.Iterator;
import java.util.Vector;

/**
 * Content descriptor (tag 0x54): pairs of a content nibbles byte (first) and a user byte (second).
 */
public final class BytePairDescriptor extends TextDescriptor3 {

	private Vector entries = new Vector(0);

	public BytePairDescriptor() {
		super((byte) 0x54);
	}

	public BytePairDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		// Stops at the declared size or at the buffer end, whichever comes first, and skips a
		// trailing odd byte, so a length of 5 yields two pairs.
		for (int i = offset + 2; i + 2 <= offset + getTotalSize() && i + 2 <= buffer.length; i += 2) {
			BytePair bp = new BytePair();
			bp.setFirst(buffer[i]);
			bp.setSecond(buffer[i + 1]);
			entries.add(bp);
		}
	}

	/** A Vector of BytePair. */
	public Vector getEntries() {
		return entries;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		int i = 2;
		// Nothing updates length when entries grow, so pairs beyond the current length are not
		// written.
		for (Iterator it = entries.iterator(); it.hasNext() && i + 2 <= array.length; i += 2) {
			BytePair bp = (BytePair) it.next();
			array[i] = bp.getFirst();
			array[i + 1] = bp.getSecond();
		}
		return array;
	}

	@Override
	public BytePairDescriptor clone() {
		BytePairDescriptor d = new BytePairDescriptor();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			d.entries.add(((BytePair) it.next()).clone());
		}
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
