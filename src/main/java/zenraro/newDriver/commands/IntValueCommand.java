/*
 * A message whose extended part is a single 4-byte int; getExtendedLength reports the 4 bytes that
 * serialize writes. The no-argument constructor uses the value 1.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class IntValueCommand extends Message
{
    private int value;
    
    public IntValueCommand(final int value) {
        this.value = 0;
        this.value = value;
    }
    
    public IntValueCommand() {
        this.value = 0;
        this.value = 1;
    }
    
    @Override
    public final int getExtendedLength() {
        return 4;
    }
    
    @Override
    public final int serialize(final byte[] array, int offset) throws CommandException {
        try {
            ByteUtils.putInt(array, offset, this.value);
            offset += 4;
            return offset;
        }
        catch (Exception ex) {
            // Failures such as a too-short array become CommandException code 3.
            throw new CommandException(3);
        }
    }
}
