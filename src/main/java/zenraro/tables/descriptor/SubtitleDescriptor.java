/*
 * Parses and writes a tag 0x59 descriptor as a list of 8-byte records that are kept raw and not
 * split into fields. setEntries sets the length to eight bytes per record.
 */
package zenraro.tables.descriptor;

import java.util.Iterator;
import java.util.Vector;

/**
 * Subtitling descriptor (tag 0x59): 8-byte entries (language code, subtitling type, composition
 * page id, ancillary page id), kept as raw 8-byte records.
 */
public final class SubtitleDescriptor extends TextDescriptor3 {

	private Vector entries = new Vector(0);

	public SubtitleDescriptor() {
		super((byte) 0x59);
	}

	public SubtitleDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		// Reads only whole records; the loop stops before any trailing group of fewer than 8 bytes
		// inside the descriptor.
		for (int i = offset + 2; i + 8 <= offset + getTotalSize(); i += 8) {
			byte[] entry = new byte[8];
			System.arraycopy(buffer, i, entry, 0, 8);
			entries.add(entry);
		}
	}

	/** A Vector of byte[8]. */
	public Vector getEntries() {
		return entries;
	}

	public void setEntries(Vector entries) {
		this.entries = entries;
		// Three records give a length of 24.
		length = (byte) (8 * entries.size());
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		int i = 2;
		// Stops when the array is full, so records beyond the length are not written.
		for (Iterator it = entries.iterator(); it.hasNext() && i + 8 <= array.length; i += 8) {
			System.arraycopy((byte[]) it.next(), 0, array, i, 8);
		}
		return array;
	}

	@Override
	public SubtitleDescriptor clone() {
		SubtitleDescriptor d = new SubtitleDescriptor();
		Vector v = new Vector(0);
		for (Iterator it = entries.iterator(); it.hasNext();) {
			// Each record array is cloned so the copy shares no bytes with the source.
			v.add(((byte[]) it.next()).clone());
		}
		d.setEntries(v);
		// The source's length overrides the one setEntries derived, so a clone keeps the length as
		// read.
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
