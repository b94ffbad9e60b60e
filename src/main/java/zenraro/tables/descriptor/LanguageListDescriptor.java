/*
 * Converts a parental rating body to and from LanguageEntry objects, each a three-byte country
 * code and a rating byte.
 */
package zenraro.tables.descriptor;

import java.util.Iterator;
import java.util.Vector;

/**
 * Parental rating descriptor (tag 0x55): entries of a 3-letter country code and a rating byte.
 */
public final class LanguageListDescriptor extends TextDescriptor3 {

	private Vector entries = new Vector(0);

	public LanguageListDescriptor() {
		super((byte) 0x55);
	}

	public LanguageListDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		// Bounded by both the declared size and the buffer end; a trailing group shorter than four
		// bytes is skipped.
		for (int i = offset + 2; i + 4 <= offset + getTotalSize() && i + 4 <= buffer.length; i += 4) {
			LanguageEntry e = new LanguageEntry();
			e.setName(new String(buffer, i, 3));
			e.setType(buffer[i + 3]);
			entries.add(e);
		}
	}

	/** A Vector of LanguageEntry. */
	public Vector getEntries() {
		return entries;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		int i = 2;
		// No setter recomputes the length, so entries added through getEntries beyond the current
		// length are not written.
		for (Iterator it = entries.iterator(); it.hasNext() && i + 4 <= array.length; i += 4) {
			LanguageEntry e = (LanguageEntry) it.next();
			System.arraycopy(e.getName().getBytes(), 0, array, i, 3);
			array[i + 3] = e.getType();
		}
		return array;
	}

	@Override
	public LanguageListDescriptor clone() {
		LanguageListDescriptor d = new LanguageListDescriptor();
		// Entries go straight into the Vector, leaving the length to setLength below.
		for (Iterator it = entries.iterator(); it.hasNext();) {
			d.entries.add(((LanguageEntry) it.next()).clone());
		}
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
