/*
 * Builds a command that writes its four header ints itself, each 4 bytes, in the order code,
 * option, data length, reply length. A single mode byte follows them.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class RemoveInputCommand extends Command {
    private byte mode;

    public RemoveInputCommand(byte mode) {
        super(150994950, 0, 1);
        this.mode = mode;
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            // The header fields are written in this order, and each is followed by a 4-byte
            // advance.
            ByteUtils.putInt(buffer, offset, this.commandCode);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.option);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.dataLength);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.replyLength);
            offset += 4;
            buffer[offset] = this.mode;
            // The result is 17 bytes past the start, so an offset of 0 returns 17.
            ++offset;
            return offset;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
