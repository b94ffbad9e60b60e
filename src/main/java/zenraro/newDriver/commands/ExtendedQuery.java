/*
 * Builds and serializes a query command whose body follows the base header. The body is a 0xF0
 * prefix, the raw data, little-endian source and destination ids, mode, kind, an enabled byte and
 * a second 0xF0. Then come an index, a counted list of entry bytes, id, count, a length-prefixed
 * extra block and a trailer short. The constructor fills the entry list from entryMode and keeps
 * replyLength equal to the body size, which write then produces.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Iterator;
import java.util.Vector;

public final class ExtendedQuery extends Command
{
    private byte prefix;
    private byte[] data;
    private short sourceId;
    private short destId;
    private byte mode;
    private byte kind;
    private boolean enabled;
    private byte suffix;
    private short index;
    private Vector entries;
    private int id;
    private short count;
    private byte[] extra;
    private short trailer;
    
    public ExtendedQuery(final byte[] data, final short index, final short sourceId, final short destId, final byte mode, final byte kind, final Vector vector, final int id, final short count, final byte entryMode) {
        super(-251527162, 1);
        this.enabled = false;
        this.trailer = 0;
        // The 22 counts every fixed body byte, including the entry count and a zero-length extra
        // block. For example, 10 data bytes and entryMode 1 give 22 + 10 + 1 = 33.
        this.replyLength = data.length + 22;
        this.prefix = -16;
        this.data = data;
        this.sourceId = sourceId;
        this.destId = destId;
        this.mode = mode;
        this.kind = kind;
        this.suffix = -16;
        this.id = id;
        this.index = index;
        this.count = count;
        this.entries = new Vector(0);
        // An entryMode of 0 or any negative value leaves the list empty, and 1 sends a single 0xFF
        // byte while ignoring the vector argument. Any larger value sends a copy of vector, which
        // must then hold Byte elements.
        if (entryMode != 0) {
            if (entryMode == 1) {
                this.entries.add(Byte.valueOf((byte)(-1)));
                ++this.replyLength;
            }
            else if (entryMode > 0) {
                this.entries = new Vector(vector);
                this.replyLength += vector.size();
            }
        }
        this.extra = new byte[0];
    }
    
    @Override
    public final int write(final byte[] array, int offset) throws CommandException {
        try {
            offset = super.write(array, offset);
            array[offset] = this.prefix;
            ++offset;
            System.arraycopy(this.data, 0, array, offset, this.data.length);
            offset += this.data.length;
            // Source and destination ids use the little-endian writers, while the later short and
            // int fields use putShort and putInt.
            ByteUtils.putShortLittleEndian(array, offset, this.sourceId);
            offset += 2;
            ByteUtils.putShortLittleEndian(array, offset, this.destId);
            offset += 2;
            array[offset] = this.mode;
            ++offset;
            array[offset] = this.kind;
            ++offset;
            if (this.enabled) {
                array[offset] = 1;
            }
            else {
                array[offset] = 0;
            }
            ++offset;
            array[offset] = this.suffix;
            ++offset;
            ByteUtils.putShort(array, offset, this.index);
            offset += 2;
            array[offset] = (byte)this.entries.size();
            ++offset;
            final Iterator<Byte> iterator = this.entries.iterator();
            while (iterator.hasNext()) {
                array[offset] = iterator.next();
                ++offset;
            }
            ByteUtils.putInt(array, offset, this.id);
            offset += 4;
            ByteUtils.putShort(array, offset, this.count);
            offset += 2;
            ByteUtils.putShort(array, offset, (short)this.extra.length);
            offset += 2;
            if (this.extra.length > 0) {
                System.arraycopy(this.extra, 0, array, offset, this.extra.length);
                offset += this.extra.length;
            }
            ByteUtils.putShort(array, offset, this.trailer);
            offset += 2;
            return offset;
        }
        catch (Exception ex) {
            throw new CommandException(3);
        }
    }
}
