/*
 * Appends one two-byte value after Command.write's output and returns the offset past it.
 * replyLength is set to 2, the number of bytes appended, and any write failure becomes code 3.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ShortCommand extends Command {
    private short value;

    public ShortCommand(short value) {
        super(150995107);
        this.value = value;
        this.replyLength = 2;
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            offset = super.write(buffer, offset);
            ByteUtils.putShort(buffer, offset, this.value);
            offset += 2;
            return offset;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
