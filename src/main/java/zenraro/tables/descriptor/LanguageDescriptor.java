/*
 * Converts an ISO 639 language descriptor body to and from LanguageEntry2 objects of four bytes
 * each; setEntries sets the length to four bytes per entry.
 */
package zenraro.tables.descriptor;

import java.util.Iterator;
import java.util.Vector;

/**
 * ISO 639 language descriptor (tag 0x0A): entries of a 3-letter language code and an audio type.
 */
public final class LanguageDescriptor extends GenericDescriptor {

	private Vector entries = new Vector(0);

	public LanguageDescriptor() {
		super((byte) 0x0A);
	}

	public LanguageDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		for (int i = offset + 2; i + 4 <= offset + getTotalSize() && i + 4 <= buffer.length; i += 4) {
			// The three code bytes are decoded with the platform default charset; a length of 8
			// gives entries at body offsets 0 and 4.
			entries.add(new LanguageEntry2(new String(buffer, i, 3), buffer[i + 3]));
		}
	}

	/** A Vector of LanguageEntry2. */
	public Vector getEntries() {
		return entries;
	}

	public void setEntries(Vector entries) {
		this.entries = entries;
		length = (byte) (4 * entries.size());
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		int i = 2;
		for (Iterator it = entries.iterator(); it.hasNext() && i + 4 <= array.length; i += 4) {
			LanguageEntry2 e = (LanguageEntry2) it.next();
			// Exactly three bytes are taken from the language's default-charset encoding, so the
			// code must encode to at least three bytes.
			System.arraycopy(e.getLanguage().getBytes(), 0, array, i, 3);
			array[i + 3] = e.getCode();
		}
		return array;
	}

	@Override
	public LanguageDescriptor clone() {
		LanguageDescriptor d = new LanguageDescriptor();
		Vector v = new Vector(0);
		for (Iterator it = entries.iterator(); it.hasNext();) {
			LanguageEntry2 e = (LanguageEntry2) it.next();
			v.add(new LanguageEntry2(e.getLanguage(), e.getCode()));
		}
		d.setEntries(v);
		// Restores the source's length after setEntries set it from the entry count.
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
