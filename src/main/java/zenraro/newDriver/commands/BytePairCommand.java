/*
 * Command that appends two single bytes, firstByte then secondByte, after whatever the base
 * Command write produces, and returns the position just past them.
 */
package zenraro.newDriver.commands;

public final class BytePairCommand extends Command {

    private byte firstByte;
    private byte secondByte;

    public BytePairCommand(byte firstByte, byte secondByte) {
        super(150994963, 28000, 2);
        this.firstByte = firstByte;
        this.secondByte = secondByte;
    }

    @Override
    public final int write(byte[] bytes, int writePos) throws CommandException {

        try {
            writePos = super.write(bytes, writePos);
            bytes[writePos] = firstByte;
            writePos++;
            bytes[writePos] = secondByte;
            writePos++;
            return writePos;
        }
        catch (Exception e) {
            // Any failure, such as an array too short for the two bytes, is reported as
            // CommandException(3).
            throw new CommandException(3);
        }
    }
}
