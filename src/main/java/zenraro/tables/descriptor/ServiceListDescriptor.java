/*
 * Parses and rebuilds a list of fixed three-byte entries, each a two-byte identifier followed by a
 * one-byte type, stored as IdAndTypeEntry objects. Every mutator keeps the length field at three
 * bytes per entry. serialize writes the entries back from offset 2 in list order.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Iterator;
import java.util.Vector;

public final class ServiceListDescriptor extends TextDescriptor3 {

    private Vector entries;

    public ServiceListDescriptor() {
        super((byte) 0x41);
        entries = new Vector(0);
    }

    public ServiceListDescriptor(byte[] bytes, int startIndex) {
        super(bytes, startIndex);

        entries = new Vector(0);
        int index = 2;
        int end = Math.min(getTotalSize(), bytes.length - startIndex);
        // Only entries that fit whole are read; one or two trailing bytes are ignored.
        while (index + 3 <= end) {
            IdAndTypeEntry entry = new IdAndTypeEntry();
            entry.setId(ByteUtils.readShort(bytes, startIndex + index));
            index += 2;
            entry.setType(bytes[startIndex + index]);
            ++index;
            entries.add(entry);
        }
    }

    /**
     * Clearing drops every entry and sets the length to zero, so the serialized descriptor has no
     * body.
     */
    public final void clear() {
        entries.clear();
        length = 0;
    }

    public final Vector getEntries() {
        return entries;
    }

    private void setEntries(Vector entries) {
        this.entries = entries;
        // Length is recomputed from the entry count; e.g. five entries give 15.
        length = (byte) (3 * entries.size());
    }

    public final void addEntry(short id, byte type) {
        IdAndTypeEntry entry = new IdAndTypeEntry(id, type);
        entries.add(entry);
        length += 3;
    }

    /**
     * Every entry with the given id is removed, not just the first, and length drops by three for
     * each; an unknown id changes nothing.
     */
    public final void removeEntry(short id) {
        Iterator<IdAndTypeEntry> it = entries.iterator();
        while (it.hasNext()) {
            IdAndTypeEntry entry = it.next();
            if (entry.getId() == id) {
                it.remove();
                length -= 3;
            }
        }
    }

    @Override
    public final byte[] serialize() {
        byte[] ser = super.serialize();
        int index = 2;

        for (IdAndTypeEntry entry : (Vector<IdAndTypeEntry>) entries) {
            ByteUtils.putShort(ser, index, entry.getId());
            index += 2;
            ser[index] = entry.getType();
            ++index;
        }
        return ser;
    }

    private ServiceListDescriptor copy() {
        ServiceListDescriptor dc = new ServiceListDescriptor();
        Vector v_e = new Vector(0);
        for (IdAndTypeEntry entry : (Vector<IdAndTypeEntry>) entries) {
            v_e.add(entry.clone());
        }
        dc.setEntries(v_e);
        // setEntries computed the length from the copied count; the source's stored value then
        // replaces it.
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
