/*
 * Copies everything from 16 bytes past readPos to the end of the array, so the size comes from the
 * buffer, not a length field. Example: a 40-byte array with readPos 4 yields 20 bytes.
 */
package zenraro.newDriver.commands;

public final class RemainingDataResponse extends CommandReply {

    private byte[] data = null;

    public RemainingDataResponse(byte[] bytes, int readPos) throws CommandException {
        super(bytes, readPos);
        try {
            readPos = readPos + 16;
            if (this.status != 0) {
                return;
            }
            this.data = new byte[bytes.length - readPos];
            System.arraycopy(bytes, readPos, this.data, 0, bytes.length - readPos);
        }
        catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final byte[] getData() {
        return data;
    }
}
