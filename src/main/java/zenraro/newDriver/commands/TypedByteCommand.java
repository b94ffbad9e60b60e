/*
 * Builds a command with a caller-chosen packetType and option that appends one value byte after
 * the base Command output, with replyLength 1.
 */
package zenraro.newDriver.commands;

public final class TypedByteCommand extends Command {

    private byte value;

    public TypedByteCommand(int packetType, int option, byte value) {
        super(packetType, option);
        this.replyLength = 1;
        this.value = value;
    }

    @Override
    public final int write(byte[] bytes, int writePos) throws CommandException {
        try {
            writePos = super.write(bytes, writePos);
            bytes[writePos] = this.value;
            // Returns writePos one past the value byte; a buffer with no room left yields
            // CommandException(3).
            writePos++;
            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
