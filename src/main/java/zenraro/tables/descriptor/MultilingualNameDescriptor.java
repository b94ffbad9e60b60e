/*
 * Parses and rebuilds a descriptor made of repeated entries, each a three-byte name, a one-byte
 * size and charset-prefixed text, kept as CharsetString objects in a Vector. The parsing loop
 * stops once fewer than four bytes remain, and serialize writes the entries back in the same
 * layout. setEntries keeps the length field equal to the sum of the entry sizes.
 */
package zenraro.tables.descriptor;

import java.util.Vector;

public final class MultilingualNameDescriptor extends TextDescriptor3 {

    private Vector entries;

    public MultilingualNameDescriptor() {
        super((byte) 0x5b);
        entries = new Vector(0);
    }

    public MultilingualNameDescriptor(byte[] bytes, int startIndex) {
        super(bytes, startIndex);

        entries = new Vector(0);
        int index = 2;
        // The end offset is relative to startIndex and never passes the buffer end, so a truncated
        // stream yields fewer entries instead of a read past the end.
        int end = Math.min(getTotalSize(), bytes.length - startIndex);
        while (index + 4 <= end) {
            CharsetString cs = new CharsetString();
            cs.setName(new String(bytes, startIndex + index, 3));
            index += 3;

            // The size byte is read unsigned and capped to the bytes left after it; e.g. with end
            // 10 and the name ending at 5, the text is capped at 4 bytes.
            short len = (short) Math.min(bytes[startIndex + index] & 0xff, end - index - 1);
            ++index;
            byte[] array = new byte[len];
            System.arraycopy(bytes, startIndex + index, array, 0, len);
            // Charset and text are both derived from the entry's own selector prefix.
            cs.setValueWithCharset(decodeText(array, len), getCharsetName(array, len));
            index += len;
            entries.add(cs);
        }
    }

    /**
     * Returns the live Vector, so changes made through it do not update length.
     */
    public final Vector getEntries() {
        return entries;
    }

    public final void setEntries(Vector entries) {
        length = 0;
        this.entries = entries;
        for (CharsetString cs : (Vector<CharsetString>) this.entries) {
            // Each entry costs its name, its size byte and its encoded text including the prefix.
            length += 4 + cs.getEncodedLength();
        }
    }

    @Override
    public final byte[] serialize() {
        byte[] ser = super.serialize();
        int index = 2;

        for (CharsetString cs : (Vector<CharsetString>) entries) {
            System.arraycopy(cs.getName().getBytes(), 0, ser, index, 3);
            index += 3;
            ser[index] = (byte) cs.getEncodedLength();
            ++index;
            System.arraycopy(encodeText(cs.getValue(), cs.getCharset()), 0, ser, index, cs.getEncodedLength());
            index += cs.getEncodedLength();
        }

        return ser;
    }

    private MultilingualNameDescriptor copy() {
        MultilingualNameDescriptor dc = new MultilingualNameDescriptor();
        Vector ve = new Vector(0);
        for (CharsetString cs : (Vector<CharsetString>) entries) {
            ve.add(cs.clone());
        }
        dc.setEntries(ve);
        dc.setLength(length);
        dc.setPayload(this.getPayload().clone());
        dc.setExtra(this.getExtra());
        return dc;
    }

    @Override
    public final TextDescriptor3 clone() {
        return copy();
    }
}
