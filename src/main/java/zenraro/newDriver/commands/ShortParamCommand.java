/*
 * Appends one two-byte parameter after Command.write's output, with fixed values passed to the
 * base constructor. write returns the offset just past the parameter, and failures such as a short
 * buffer become CommandException code 3.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ShortParamCommand extends Command {
    private short parameter;

    public ShortParamCommand(short parameter) {
        super(150995105, 23, 2);
        this.parameter = parameter;
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            offset = super.write(buffer, offset);
            ByteUtils.putShort(buffer, offset, this.parameter);
            offset += 2;
            return offset;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
