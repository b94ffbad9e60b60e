/*
 * Copies the payload found 16 bytes past the reply's start, using the inherited length field as
 * its size. When status is nonzero, data stays null.
 */
package zenraro.newDriver.commands;

public final class RawDataReply extends CommandReply {
    private byte[] data;

    public RawDataReply(byte[] buffer, int offset) throws CommandException {
        super(buffer, offset);

        try {
            offset += 16;
            if (this.status == 0) {
                // A negative length, or one longer than the remaining buffer, throws, and that
                // becomes code 2.
                this.data = new byte[this.length];
                System.arraycopy(buffer, offset, this.data, 0, this.data.length);
            }

        } catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final byte[] getData() {
        return this.data;
    }
}
