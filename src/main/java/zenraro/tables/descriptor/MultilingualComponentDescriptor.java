package zenraro.tables.descriptor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The body is a component tag byte followed by entries. Each entry is a 3-byte code, a length
 * byte and that many encoded text bytes.
 */
public final class MultilingualComponentDescriptor extends TextDescriptor3 {

    private byte componentTag;
    private Vector entries;

    public MultilingualComponentDescriptor() {
		super((byte)0x5E);
		entries = new Vector(0);
		length = 1; // component tag
	}

	public MultilingualComponentDescriptor(byte [] buffer, int offset) {
		super(buffer, offset);
		entries = new Vector(0);
		offset += 2;
		
		short entryLength;
		// i counts the bytes consumed, starting at 3 for the two header bytes and the component tag
		// byte. The loop stops at getTotalSize(), but an entry that starts before that limit is
		// always read in full.
		int i=3;	// header and component tag
		componentTag = buffer[offset++];
		while (i<getTotalSize()) {
			CharsetString entry = new CharsetString();
			entry.setName(new String(buffer, offset, 3));
			offset += 3;
			i += 3;
			
			// The & 0xFF makes the length 0-255 instead of a negative value.
			entryLength = (short)(buffer[offset++]&0xFF);
			i++;
			byte[] bytes = new byte[entryLength];
			System.arraycopy(buffer, offset, bytes, 0, entryLength);
			String s = decodeText(bytes, entryLength); 
			// The charset name comes from the same bytes the text was decoded from.
			String charset = getCharsetName(bytes, entryLength);
			entry.setValueWithCharset(s, charset);

			offset += entryLength;
			i += entryLength;
			entries.add(entry);
		}
	}

	/**
	 * Rebuilds the length from scratch: 1 for the component tag byte plus 3+1+encoded length per
	 * entry. For example, entries of 5 and 0 bytes give 1+9+4 = 14.
	 */
	private void setEntries(Vector entries) {
		length = 1; // component tag
		this.entries = entries;
		Enumeration en = entries.elements();
		while (en.hasMoreElements()) {
			CharsetString sv = (CharsetString)en.nextElement();
			length += 3+1+sv.getEncodedLength();
		}
	}

	@Override
	public final byte[] serialize() {
		byte[] bytes = super.serialize();
		int offset = 2;
		bytes[offset++] = componentTag;

		Enumeration en = entries.elements();
		while (en.hasMoreElements()) {
			CharsetString sv = (CharsetString)en.nextElement();
			System.arraycopy(sv.getName().getBytes(), 0, bytes, offset, 3);
			offset += 3;
			// The length byte and the copied byte count both come from getEncodedLength, so
			// encodeText must return at least that many bytes.
			bytes[offset++] = (byte)sv.getEncodedLength();
			byte[] buffer = encodeText(sv.getValue(), sv.getCharset());
			System.arraycopy(buffer, 0, bytes, offset, sv.getEncodedLength());
			offset += sv.getEncodedLength();
		}

		return bytes;
	}
    
    private MultilingualComponentDescriptor copy() {
    	MultilingualComponentDescriptor desc = new MultilingualComponentDescriptor();
		desc.componentTag = componentTag;
		Vector entries = new Vector(0);
		Enumeration en = this.entries.elements();
		while (en.hasMoreElements()) {
			CharsetString sv = (CharsetString)en.nextElement();
			entries.add(sv.clone());
		}
		desc.setEntries(entries);
        // Replaces the length that setEntries computed with this descriptor's own length.
        desc.setLength(length);
		desc.setPayload(getPayload().clone());
		desc.setExtra(getExtra());        
        return desc;
    }

	@Override
	public final TextDescriptor3 clone() {
		return copy();
	}
}
