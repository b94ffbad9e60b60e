/*
 * Parses a count byte followed by that many PrefixedString entries. Each entry is placed right
 * after the previous one. A nonzero status leaves the list empty.
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class StringListReply extends CommandReply {
    private Vector strings;
    private byte count;
    public StringListReply(byte[] buffer, int offset) throws CommandException {
        super(buffer, offset);
        this.strings = new Vector(0);

        try {
            offset += 16;
            if (this.status == 0) {
                // count is a signed byte, so values of 0x80 or more read as negative and no
                // entries are parsed.
                this.count = buffer[offset];
                ++offset;
                PrefixedString entry = null;

                for(int index = 0; index < this.count; ++index) {
                    entry = new PrefixedString(buffer, offset);
                    // The next entry starts where this one's type byte, length byte and characters
                    // end.
                    offset += entry.getEncodedLength();
                    this.strings.add(entry);
                }
            }

        } catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final Vector getStrings() {
        return this.strings;
    }

}
