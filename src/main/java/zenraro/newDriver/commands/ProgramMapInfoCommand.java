/*
 * Builds a command like ProgramMapCommand, except that its constructor also takes an int parameter
 * and passes it on to the superclass. The two caller bytes follow the base output, and a write
 * failure becomes code 3.
 */
package zenraro.newDriver.commands;

public final class ProgramMapInfoCommand extends Command {
    private byte firstByte;
    private byte secondByte;

    public ProgramMapInfoCommand(int parameter, byte firstByte, byte secondByte) {
        // The caller's parameter is passed on together with the fixed values.
        super(150995025, parameter, 350000, 2);
        this.firstByte = firstByte;
        this.secondByte = secondByte;
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            offset = super.write(buffer, offset);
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
