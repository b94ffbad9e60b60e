/*
 * Splits a cell frequency link body into variable-size cell records, held as raw byte arrays that
 * serialize writes back in order; setEntries recomputes the length from them.
 */
package zenraro.tables.descriptor;

import java.util.Iterator;
import java.util.Vector;

/**
 * Cell frequency link descriptor (tag 0x6D): one record per cell (cell id 2, frequency 4,
 * subcell loop length 1, then 5-byte subcells), each kept as its raw bytes.
 */
public final class EntryListDescriptor extends TextDescriptor3 {

	private Vector entries = new Vector(0);

	public EntryListDescriptor() {
		super((byte) 0x6D);
	}

	public EntryListDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		int end = offset + getTotalSize();
		int i = offset + 2;
		while (i + 7 <= end) {
			// Seven fixed bytes plus the subcell loop length read from record byte 6; a loop
			// length of 10 gives a 17-byte record.
			int size = 7 + (buffer[i + 6] & 0xFF);
			byte[] entry = new byte[size];
			System.arraycopy(buffer, i, entry, 0, size);
			entries.add(entry);
			i += size;
		}
	}

	/** A Vector of byte[] cell records. */
	public Vector getEntries() {
		return entries;
	}

	public void setEntries(Vector entries) {
		this.entries = entries;
		int len = 0;
		for (Iterator it = entries.iterator(); it.hasNext();) {
			len += ((byte[]) it.next()).length;
		}
		// The sum is cast to a byte, so totals above 255 wrap; records of 12 and 7 bytes give 19.
		length = (byte) len;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		int i = 2;
		for (Iterator it = entries.iterator(); it.hasNext();) {
			byte[] entry = (byte[]) it.next();
			System.arraycopy(entry, 0, array, i, Math.min(entry.length, array.length - i));
			i += entry.length;
		}
		return array;
	}

	@Override
	public EntryListDescriptor clone() {
		EntryListDescriptor d = new EntryListDescriptor();
		Vector v = new Vector(0);
		for (Iterator it = entries.iterator(); it.hasNext();) {
			v.add(((byte[]) it.next()).clone());
		}
		d.setEntries(v);
		// Replaces the length that setEntries computed with the source's own length.
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
