package zenraro.newDriver.commands;

/**
 * Command whose body is a caller-supplied byte array, copied verbatim after the base output.
 */
public final class RawBytesCommand extends Command {

    private byte[] payload;

    public RawBytesCommand(byte[] bytes) {
        super(-251330559);
        // replyLength equals the payload length, so the size set here matches the bytes copied in
        // write.
        this.replyLength = bytes.length;
        this.payload = bytes;
    }

    @Override
    public final int write(byte[] bytes, int writePos) throws CommandException {
        try {
            writePos = super.write(bytes, writePos);
            System.arraycopy(payload, 0, bytes, writePos, payload.length);
            writePos += payload.length;
            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
