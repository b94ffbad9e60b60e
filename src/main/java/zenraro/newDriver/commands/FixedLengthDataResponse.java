/*
 * Copies a payload of the base reply's length, starting 16 bytes past readPos, into a fresh array;
 * a nonzero status leaves data null, and a short source array gives CommandException(2).
 */
package zenraro.newDriver.commands;

public final class FixedLengthDataResponse extends CommandReply {

    private byte[] data;

    public FixedLengthDataResponse(byte[] bytes, int readPos) throws CommandException {
        super(bytes, readPos);
        try {
            readPos = readPos + 16;
            if (this.status != 0) {
                return;
            }
            this.data = new byte[this.length];
            System.arraycopy(bytes, readPos, this.data, 0, this.data.length);
        }
        catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final byte[] getData() {
        return data;
    }
}
