/*
 * Parses a reply whose payload is a 4-byte element count followed by that many raw bytes, and
 * collects them as Byte objects. A nonzero status leaves the list empty.
 */
package zenraro.newDriver.commands;

import com.cytaria.commons.ByteUtils;

import java.util.Vector;

public final class ByteListReply extends CommandReply {
    private Vector values = new Vector(0);

    public ByteListReply(byte[] buffer, int offset) throws CommandException {
        super(buffer, offset);

        try {
            // The payload begins 16 bytes past the reply's start.
            offset += 16;
            if (this.status == 0) {
                int count = ByteUtils.readInt(buffer, offset);
                offset += 4;

                // Elements are read at offset plus index, so offset itself stays put. A negative
                // count adds nothing. A count larger than the remaining buffer throws, which
                // becomes code 2.
                for(int index = 0; index < count; ++index) {
                    this.values.add(new Byte(buffer[offset + index]));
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
