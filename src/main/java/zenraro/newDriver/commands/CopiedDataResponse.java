/*
 * Copies exactly length bytes, the length field set by the base reply, from 16 bytes past readPos
 * into a new array; a nonzero status leaves data null.
 */
package zenraro.newDriver.commands;

public final class CopiedDataResponse extends CommandReply {

    private byte[] data;

    public CopiedDataResponse(byte[] bytes, int readPos) throws CommandException {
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
