package zenraro.newDriver.commands;

/**
 * Command whose body is one byte.
 */
public final class ByteCommand extends Command {

    private byte value;

    public ByteCommand(byte value) {
        super(-251527150);
        this.value = value;
        // Adds one to whatever replyLength the base constructor set, instead of assigning it.
        this.replyLength++;
    }

    @Override
    public final int write(byte[] bytes, int writePos) throws CommandException {
        try {
            writePos = super.write(bytes, writePos);
            bytes[writePos] = this.value;
            writePos++;
            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
