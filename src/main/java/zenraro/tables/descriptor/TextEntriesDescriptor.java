/*
 * Parses and writes a descriptor holding a split nibble byte, a three-character language code, a
 * byte-counted list of key and value text pairs, and one trailing text. Each text on the wire is a
 * length byte, a text-type byte and bytes that ByteCodec decodes and cleans, while encodeField
 * produces the outgoing form. entryBytes tracks the list's byte count, and setEntries and setText
 * keep length in step with it.
 */
package zenraro.tables.descriptor;

import zenraro.ByteCodec;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Vector;

public final class TextEntriesDescriptor extends TextDescriptor3 {

	private String languageCode;
	private byte loNibble;
	private byte hiNibble;

	/**
	 * Byte count of the entry list as held in its single count byte, so 0 to 255.
	 */
	private int entryBytes = 0;

	private Vector entries = new Vector(0);
	private String text = new String();

	public TextEntriesDescriptor() {
		super((byte) 0x4E);
		this.length = 6;
	}

	public TextEntriesDescriptor(byte content[], int offset) {
		super(content, offset);
		int i = offset + 2;
		// The shift sign-extends, so 0xA5 gives hiNibble -6; serialize's shift back by 4 still
		// yields 0xA0, so the byte round-trips.
		hiNibble = (byte) (content[i] >> 4);
		loNibble = (byte) (content[i] & 0x0F);
		i++;
		// Decodes the three bytes with the platform default charset.
		languageCode = new String(content, i, 3);
		i += 3;
		entryBytes = (content[i] & 0xFF);
		i++;
		int endPos = i + entryBytes;
		// Stops once i reaches the count-byte boundary; each length covers the text-type byte, so
		// a length of 4 leaves three text bytes, and a length of 0 leaves that key or value unset.
		while (i < endPos) {
			KeyValuePair te = new KeyValuePair();
			byte tempBuf[];
			short textType;
			int len = (content[i] & 0xFF);
			i++;
			if (len != 0) {
				textType = (short) (content[i] & 0xFF); // read text type
				i++;
				tempBuf = new byte[len - 1];
				System.arraycopy(content, i, tempBuf, 0, tempBuf.length);
				i += tempBuf.length;
				te.setKey(ByteCodec.cleanText(textType, ByteCodec.decodeText(
						textType, tempBuf)));
			}
			len = (content[i] & 0xFF);
			i++;
			if (len != 0) {
				textType = (short) (content[i] & 0xFF); // read text type
				i++;
				tempBuf = new byte[len - 1];
				System.arraycopy(content, i, tempBuf, 0, tempBuf.length);
				i += tempBuf.length;
				te.setValue(ByteCodec.cleanText(textType, ByteCodec.decodeText(
						textType, tempBuf)));
			}
			entries.add(te);
		}
		// The trailing text uses the same length and type form, with no count byte before it.
		int len = (content[i] & 0xFF);
		i++;
		if (len != 0) {
			short textType = (short) (content[i] & 0xFF); // read text type
			i++;
			byte tempBuf[] = new byte[len - 1];
			System.arraycopy(content, i, tempBuf, 0, tempBuf.length);
			text = ByteCodec.decodeText(textType, tempBuf);
			text = ByteCodec.cleanText(textType, text);
		} else {
			text = new String();
		}
	}

	/**
	 * A text as the parser reads it back, less its length byte: nothing when empty, the bytes alone
	 * when printable ASCII (the first is read as the text type), else text type 0x15 and UTF-8.
	 */
	static byte[] encodeField(String s) {
		if (s.isEmpty())
			return new byte[0];
		if (s.chars().allMatch(c -> c >= 0x20 && c < 0x7F))
			return s.getBytes(StandardCharsets.US_ASCII);
		return encodeText(s, "UTF-8");
	}

	private int getEntryBytes() {
		return (entryBytes & 0xFF);
	}

	private void setEntries(Vector vector) {
		// Removes the old entry bytes from length before summing totalLength over the new entries,
		// so length changes only by the difference.
		length -= entryBytes;
		entryBytes = 0;
		entries.clear();
		Iterator entriesIterator = vector.iterator();
		while (entriesIterator.hasNext()) {
			KeyValuePair textEntry = (KeyValuePair) entriesIterator.next();
			entries.add(textEntry);
			entryBytes += textEntry.totalLength();
		}
		length += entryBytes;
	}

	private void setText(String text) {
		// Adjusts length by the change in encodeField size between the old text and the new one.
		this.length -= encodeField(this.text).length;
		this.text = text;
		this.length += encodeField(this.text).length;
	}

	@Override
	public final byte[] serialize() {
		byte result[] = super.serialize();
		int i = 2;
		result[i] = (byte) ((hiNibble << 4) | (loNibble & 0xF));
		i++;
		// A null languageCode leaves those three bytes as the base array had them; otherwise its
		// default-charset bytes must number at least three.
		if (languageCode != null)
			System.arraycopy(languageCode.getBytes(), 0, result, i, 3);
		i += 3;
		// The count byte comes from entryBytes, not from the encoded entries written below.
		result[i] = (byte) getEntryBytes();
		i++;
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			KeyValuePair entry = (KeyValuePair) it.next();
			byte[] key = encodeField(entry.getKey());
			result[i++] = (byte) key.length;
			System.arraycopy(key, 0, result, i, key.length);
			i += key.length;
			byte[] value = encodeField(entry.getValue());
			result[i++] = (byte) value.length;
			System.arraycopy(value, 0, result, i, value.length);
			i += value.length;
		}
		byte[] field = encodeField(text);
		result[i++] = (byte) field.length;
		System.arraycopy(field, 0, result, i, field.length);
		return result;
	}

	private TextEntriesDescriptor copy() {
		// entryBytes is copied before setEntries, which subtracts it from the default length 6 and
		// adds the recomputed sum; setLength(this.length) then sets the source's length anyway.
		TextEntriesDescriptor textEntriesDescriptor = new TextEntriesDescriptor();
		textEntriesDescriptor.languageCode = this.languageCode;
		textEntriesDescriptor.hiNibble = this.hiNibble;
		textEntriesDescriptor.loNibble = this.loNibble;
		textEntriesDescriptor.entryBytes = getEntryBytes();
		Vector newVector = new Vector(0);
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			KeyValuePair textEntry = (KeyValuePair) it.next();
			newVector.add(textEntry.clone());
		}
		textEntriesDescriptor.setEntries(newVector);
		textEntriesDescriptor.setText(this.text);
		textEntriesDescriptor.setPayload(getPayload().clone());
		textEntriesDescriptor.setLength(this.length);
		textEntriesDescriptor.setExtra(getExtra());
		return textEntriesDescriptor;
	}

	@Override
	public final TextDescriptor3 clone() {
		return copy();
	}
}
