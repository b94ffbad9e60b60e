/*
 * Serializes a message body made of a single four-byte int. The value defaults to 1 when the
 * object is built with no argument.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class IntCommand extends Message {

    private int value;

    public IntCommand(int value) {
        this.value = value;
    }

    public IntCommand() {
        this.value = 1;
    }

    @Override
    public final int getExtendedLength() {
        // Equals the four bytes serialize writes at writePos.
        return 4;
    }

    @Override
    public final int serialize(byte[] bytes, int writePos) throws CommandException {
        try {
            ByteUtils.putInt(bytes, writePos, value);
            // Returns the position just after the int; for example, writePos 10 gives 14.
            writePos = writePos + 4;
            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
