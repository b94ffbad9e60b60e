/*
 * Builds a command that appends a fixed set of service fields after the header written by Command.
 * The constructor totals the body size in replyLength: the data block, 22 fixed bytes and one byte
 * per entry. write emits exactly those bytes after the header, so the two must change together.
 * Several fields are fixed at construction: prefix and suffix are -16, hidden is false, extra is
 * empty and trailer is 0. Any failure while writing, including an entry that is not a Byte, is
 * reported as CommandException(3).
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Iterator;
import java.util.Vector;

public final class ExtendedQuery extends Command
{
    private byte prefix;
    private byte[] data;
    private short streamId;
    private short networkId;
    private byte mode;
    private byte outputMode;
    private boolean hidden;
    private byte suffix;
    private short pmtPid;
    private Vector entries;
    private int serviceNumber;
    private short extraFlags;
    private byte[] extra;
    private short trailer;
    
    public ExtendedQuery(final byte[] data, final short pmtPid, final short streamId, final short networkId, final byte mode, final byte outputMode, final Vector children, final int serviceNumber, final short extraFlags, final byte category) {
        super(-251527162, 1);
        this.hidden = false;
        this.trailer = 0;
        // 22 fixed bytes: prefix 1, stream id 2, network id 2, mode 1, output mode 1, hidden 1,
        // suffix 1, PMT PID 2, entry count 1, service number 4, extra flags 2, extra length 2 and
        // trailer 2. The data block and entries add to that.
        this.replyLength = data.length + 22;
        this.prefix = -16;
        this.data = data;
        this.streamId = streamId;
        this.networkId = networkId;
        this.mode = mode;
        this.outputMode = outputMode;
        this.suffix = -16;
        this.serviceNumber = serviceNumber;
        this.pmtPid = pmtPid;
        this.extraFlags = extraFlags;
        this.entries = new Vector(0);
        // category 0 or negative: no entries. 1: a single 0xFF entry. Above 1: a copy of the
        // children, whose elements must be Byte.
        if (category != 0) {
            // For example, a 10-byte data block with category 1 gives a replyLength of 10 + 22 + 1
            // = 33; category 3 with four children gives 36.
            if (category == 1) {
                this.entries.add(Byte.valueOf((byte)(-1)));
                ++this.replyLength;
            }
            else if (category > 0) {
                // The copy means later changes to the caller's vector do not change what write
                // emits.
                this.entries = new Vector(children);
                this.replyLength += children.size();
            }
        }
        this.extra = new byte[0];
    }
    
    @Override
    public final int write(final byte[] array, int offset) throws CommandException {
        try {
            // super.write lays down the common header and returns the offset where this body
            // begins.
            offset = super.write(array, offset);
            array[offset] = this.prefix;
            ++offset;
            System.arraycopy(this.data, 0, array, offset, this.data.length);
            offset += this.data.length;
            // The stream and network ids use the little-endian variant.
            ByteUtils.putShortLittleEndian(array, offset, this.streamId);
            offset += 2;
            ByteUtils.putShortLittleEndian(array, offset, this.networkId);
            offset += 2;
            array[offset] = this.mode;
            ++offset;
            array[offset] = this.outputMode;
            ++offset;
            if (this.hidden) {
                array[offset] = 1;
            }
            else {
                array[offset] = 0;
            }
            ++offset;
            array[offset] = this.suffix;
            ++offset;
            // Unlike the two ids above, the PMT PID is written with putShort, not the
            // little-endian variant.
            ByteUtils.putShort(array, offset, this.pmtPid);
            offset += 2;
            // The entry count is cast to one byte, and each entry then takes one byte.
            array[offset] = (byte)this.entries.size();
            ++offset;
            final Iterator<Byte> iterator = this.entries.iterator();
            while (iterator.hasNext()) {
                array[offset] = iterator.next();
                ++offset;
            }
            ByteUtils.putInt(array, offset, this.serviceNumber);
            offset += 4;
            ByteUtils.putShort(array, offset, this.extraFlags);
            offset += 2;
            // The extra length is always written, as 0 when extra is empty; the bytes themselves
            // follow only when there are any.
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
