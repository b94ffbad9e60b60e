/*
 * Builds a command that copies a caller's byte array verbatim after the base Command output, with
 * replyLength set to the array's length.
 */
package zenraro.newDriver.commands;

public final class RawPayloadCommand extends Command {

    private byte[] payload;

    public RawPayloadCommand(byte[] payload) {
        super(-251396091, 1);
        this.payload = payload;
        // A null payload throws NullPointerException here, outside any CommandException wrapping;
        // an empty array gives replyLength 0.
        this.replyLength = payload.length;
    }

    @Override
    public final int write(byte[] bytes, int writePos) throws CommandException {
        try {
            writePos = super.write(bytes, writePos);
            System.arraycopy(this.payload, 0, bytes, writePos, this.payload.length);
            // For example, a 6-byte payload written at writePos 20 returns 26.
            writePos += this.payload.length;
            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
