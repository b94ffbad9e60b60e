package zenraro.newDriver.commands;

import java.util.Vector;

public final class ByteVectorReply extends CommandReply {
    private Vector bytes;

    public ByteVectorReply(byte[] buffer, int offset) throws CommandException {
        super(buffer, offset);

        try {
            offset += 16;
            if (this.status == 0) {
                // The count is a signed byte. For example, 0x90 reads as -112, so new Vector(-112)
                // throws. That leaves bytes null and raises code 2.
                int count = buffer[offset];
                ++offset;
                // Stays null when status is nonzero, so callers of getBytes must handle null.
                this.bytes = new Vector(count);

                for(int index = 0; index < count; ++index) {
                    this.bytes.add(new Byte(buffer[offset]));
                    ++offset;
                }
            }
        } catch (Exception e) {
            this.bytes = null;
            throw new CommandException(2);
        }
    }

    public final Vector getBytes() {
        return this.bytes;
    }
}
