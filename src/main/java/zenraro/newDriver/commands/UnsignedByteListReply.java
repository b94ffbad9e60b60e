/*
 * Reads a count byte as unsigned, then collects that many following bytes as Byte objects. A
 * nonzero status leaves values null.
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class UnsignedByteListReply extends CommandReply {
    private Vector values;

    public UnsignedByteListReply(byte[] buffer, int offset) throws CommandException {
        super(buffer, offset);

        try {
            offset += 16;
            if (this.status == 0) {
                // Masking makes the count unsigned, so 0x90 gives 144 elements rather than a
                // negative count.
                int count = buffer[offset] & 255;
                ++offset;
                this.values = new Vector(count);

                for(int index = 0; index < count; ++index) {
                    this.values.add(new Byte(buffer[offset]));
                    ++offset;
                }
            }

        } catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final Vector getValues() {
        return this.values;
    }
}
