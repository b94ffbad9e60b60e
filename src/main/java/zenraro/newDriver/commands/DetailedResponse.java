/*
 * Parses a reply body that follows a 16-byte header, and only when the header status is 0. The
 * fields are read in a fixed order: a variable-length data block, then an option list, a
 * length-prefixed extra block and finally one trailer byte. With any other status every field
 * keeps its default, so getData, getOptions and getExtra return null. Any failed read, such as one
 * that runs past the end of the array, is reported as CommandException(2).
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Vector;

public final class DetailedResponse extends CommandReply
{
    private byte[] data;
    private boolean flag;
    private byte kind;
    private short code;
    private Vector options;
    private int timestamp;
    private short count;
    private byte[] extra;
    private byte trailer;
    
    public DetailedResponse(final byte[] array, int offset) throws CommandException {
        super(array, offset);
        this.flag = false;
        try {
            offset += 16;
            if (this.status == 0) {
                // One byte between the header and the data block is skipped without being read.
                ++offset;
                // The block is 18 bytes plus the value of its own byte at index 11; for example, a
                // 5 there gives a 23-byte block.
                this.data = new byte[18 + array[offset + 11]];
                System.arraycopy(array, offset, this.data, 0, this.data.length);
                offset += this.data.length;
                this.flag = (array[offset] == 1);
                ++offset;
                this.kind = array[offset];
                ++offset;
                this.code = ByteUtils.readShort(array, offset);
                offset += 2;
                // The option count is read unsigned, so 0xFF means 255 one-byte options follow.
                final short optionCount = (short)(array[offset] & 0xFF);
                ++offset;
                this.options = new Vector(0);
                for (short i = 0; i < optionCount; ++i) {
                    this.options.add(new Byte(array[offset]));
                    ++offset;
                }
                this.timestamp = ByteUtils.readInt(array, offset);
                offset += 4;
                this.count = ByteUtils.readShort(array, offset);
                offset += 2;
                final short extraLength = ByteUtils.readShort(array, offset);
                offset += 2;
                this.extra = new byte[extraLength];
                if (extraLength != 0) {
                    System.arraycopy(array, offset, this.extra, 0, extraLength);
                    offset += extraLength;
                }
                // Two bytes after the extra block are skipped before the trailer byte is read.
                offset += 2;
                this.trailer = array[offset];
            }
        }
        catch (Exception ex) {
            throw new CommandException(2);
        }
    }
    
    public final byte[] getData() {
        return this.data;
    }
    
    public final boolean isFlag() {
        return this.flag;
    }
    
    public final byte getKind() {
        return this.kind;
    }
    
    public final short getCode() {
        return this.code;
    }
    
    public final Vector getOptions() {
        return this.options;
    }
    
    public final int getTimestamp() {
        return this.timestamp;
    }
    
    public final short getCount() {
        return this.count;
    }
    
    public final byte[] getExtra() {
        return this.extra;
    }
    
    public final byte getTrailer() {
        return this.trailer;
    }
}
