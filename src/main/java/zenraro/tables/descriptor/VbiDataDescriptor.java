/*
 * Parses and rebuilds a descriptor that holds a list of entries, each made of a type byte, a count
 * byte and that many data bytes. Entries whose type is 1, 2 or 4 to 7 keep each data byte as a
 * pair of bit fields, and every other type keeps its bytes as a raw payload. setEntries recomputes
 * length from the counts, and serialize writes the entries back in the same order.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Vector;

public final class VbiDataDescriptor extends TextDescriptor3 {

    private Vector entries;

    public VbiDataDescriptor() {
        super((byte) 0x45);
        entries = new Vector(0);
    }

    public VbiDataDescriptor(byte[] stream, int startIndex) {
        super(stream, startIndex);

        entries = new Vector(0);
        int index = 2;
        // Parsing stops at the descriptor's total size or the stream end, whichever comes first,
        // so a short buffer yields fewer data bytes rather than a read past its end.
        int end = Math.min(getTotalSize(), stream.length - startIndex);

        while (index + 2 <= end) {
            PayloadContainer pc = new PayloadContainer();

            byte type = stream[startIndex + index];
            pc.setType(type);
            ++index;

            byte subtype = stream[startIndex + index];
            pc.setSubtype(subtype);
            ++index;
            // The count is capped by the bytes left; e.g. subtype 10 with 4 bytes left reads 4,
            // while the stored subtype keeps the declared 10.
            int count = Math.min(subtype & 0xff, end - index);

            if ((type > 0 && type < 0x03) || (type > 0x03 && type < 0x08)) {
                for (int i = 0; i < count; ++i) {
                    BytePair bp = new BytePair();
                    bp.setFirst((byte) ByteUtils.readBits(stream, startIndex + index, 2, 1));
                    bp.setSecond((byte) ByteUtils.readBits(stream, startIndex + index, 3, 5));
                    pc.addSubRecord(bp);
                    ++index;
                }
            } else {
                byte[] payload = new byte[count];
                System.arraycopy(stream, startIndex + index, payload, 0, payload.length);
                pc.setPayload(payload);
                index += payload.length;
            }

            entries.add(pc);
        }
    }

    public final Vector getEntries() {
        return entries;
    }

    public final void setEntries(Vector entries) {
        this.entries = entries;
        // Each entry adds 2 header bytes plus its declared count; e.g. counts 3 and 0 give 5 + 2 =
        // 7.
        length = 0;
        for (PayloadContainer pc : (Vector<PayloadContainer>) this.entries) {
            length += 2 + (pc.getSubtype() & 0xff);
        }
    }

    @Override
    public final byte[] serialize() {
        byte[] array = super.serialize();
        int index = 2;

        for (PayloadContainer pc : (Vector<PayloadContainer>) entries) {
            array[index] = pc.getType();
            ++index;
            array[index] = pc.getSubtype();
            ++index;

            if ((pc.getType() > 0 && pc.getType() < 0x03) || (pc.getType() > 0x03 && pc.getType() < 0x08)) {
                for (BytePair bp : (Vector<BytePair>) pc.getSubRecords()) {
                    // Rebuilds each data byte from the pair, placing first's low bit at bit 5 and
                    // second's low five bits at bits 0 to 4, with bits 6 and 7 set; e.g. first 1
                    // and second 0x03 give 0xE3.
                    array[index] = (byte) ((0x20 & (byte) (bp.getFirst() << 5)) | (0x1F & bp.getSecond()) | 0xC0);
                    ++index;
                }
            } else {
                // Copies the declared count of payload bytes, so the payload must hold at least
                // that many.
                System.arraycopy(pc.getPayload(), 0, array, index, pc.getSubtype() & 0xff);
                index += pc.getSubtype() & 0xff;
            }
        }

        return array;
    }

    private VbiDataDescriptor copy() {
        VbiDataDescriptor dc = new VbiDataDescriptor();
        Vector ve = new Vector(0);
        for (PayloadContainer pc : (Vector<PayloadContainer>) entries) {
            ve.add(pc.clone());
        }
        // setEntries recomputes length, and then setLength overwrites it with the source's length.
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
