/*
 * Maps a descriptor body of fixed five-byte entries to a Vector of ComponentEntry objects and
 * back. The parsing constructor fills the Vector from a buffer, and setEntries replaces it and
 * resizes the length. serialize writes each entry after the two header bytes that the superclass
 * fills.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The body is a run of 5-byte entries: a 3-byte label, a byte with 5-bit kind above the 3-bit
 * magazine number, then the page number.
 */
public final class CodeEntryListDescriptor extends TextDescriptor3 {

    private Vector entries;

    public CodeEntryListDescriptor() {
		super((byte)0x46);
		entries = new Vector(0);
	}
	
	public CodeEntryListDescriptor(byte [] buffer, int offset) {
		super(buffer, offset);
		entries = new Vector(0);
		offset += 2;
		
		int i=2;	// header
		// i starts at 2 for the header bytes and grows by 5 per entry, so a length of 10 yields
		// two entries. An entry that starts below getTotalSize() is always read in full.
		while (i<getTotalSize()) {
		    ComponentEntry entry = new ComponentEntry();
		    entry.setLabel(new String(buffer, offset, 3));
		    offset += 3;
		    i += 3;
		    entry.setKind((byte)ByteUtils.readBits(buffer,offset,0,5));
		    entry.setMagazineNumber((byte)ByteUtils.readBits(buffer,offset,5,3));
		    offset++;
		    i++;
		    entry.setPageNumber(buffer[offset]);
		    offset++;
		    i++;
		    entries.add(entry);
		}
	}

	public final Vector getEntries() { return entries; }
	public final void setEntries(Vector entries) {
		this.entries = entries;
		// The length is cast to a byte, so 3 entries give 15, while 52 entries (260) wrap to 4.
		length = (byte)(entries.size()*5);
	}

	@Override
	public final byte[] serialize() {
		byte[] bytes = super.serialize();
		int offset = 2;

		Enumeration en = entries.elements();
		while (en.hasMoreElements()) {
		    ComponentEntry entry = (ComponentEntry)en.nextElement();
			byte kind = entry.getKind();
			byte magazineNumber = entry.getMagazineNumber();
			byte pageNumber = entry.getPageNumber();
			
			// Each label must encode to at least 3 bytes in the platform charset, or arraycopy
			// throws; any bytes past the third are dropped.
			System.arraycopy(entry.getLabel().getBytes(), 0, bytes, offset, 3);
			offset += 3;
			// The masks keep kind to 5 bits and the magazine number to 3. For example, kind 2 and
			// magazine 1 give 0x10+0x01 = 0x11.
			bytes[offset++] = (byte)(((kind<<3)&0xF8) + (magazineNumber&0x07));
			bytes[offset++] = pageNumber;
		}
		
		return bytes;
	}

    private CodeEntryListDescriptor copy() {
        CodeEntryListDescriptor desc = new CodeEntryListDescriptor();
        Vector entries = new Vector(0);
        Enumeration en = this.entries.elements();
        while (en.hasMoreElements()) {
            ComponentEntry ce = (ComponentEntry)en.nextElement();
			entries.add(ce.clone());
        }
        // setEntries sets the length from the entry count, and the next line then replaces it with
        // this descriptor's length.
        desc.setEntries(entries);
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
