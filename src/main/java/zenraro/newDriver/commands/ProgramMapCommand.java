/*
 * Builds a command that appends two caller-supplied bytes, in constructor order, after the base
 * command output. A write failure becomes code 3.
 */
package zenraro.newDriver.commands;

public final class ProgramMapCommand extends Command {
    private byte firstByte;
    private byte secondByte;

    public ProgramMapCommand(byte firstByte, byte secondByte) {
        super(150994957, 350000, 2);
        this.firstByte = firstByte;
        this.secondByte = secondByte;
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            offset = super.write(buffer, offset);
            // Both bytes go at the offset the base class returned, and the returned offset is 2
            // further on.
            buffer[offset] = this.firstByte;
            ++offset;
            buffer[offset] = this.secondByte;
            ++offset;
            return offset;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
