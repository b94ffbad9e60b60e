/*
 * Takes the length reported by the base reply and copies that many bytes, starting 16 bytes after
 * readPos, into its own array; data stays null when status is nonzero.
 */
package zenraro.newDriver.commands;

public final class FixedLengthBlobResponse extends CommandReply {

    private byte[] data;

    public FixedLengthBlobResponse(byte[] bytes, int readPos) throws CommandException {
        super(bytes, readPos);
        try {
            readPos += 16;
            if (this.status != 0) {
                return;
            }
            this.data = new byte[this.length];
            System.arraycopy(bytes, readPos, this.data, 0, this.length);
        }
        catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final byte[] getData() {
        return data;
    }
}
