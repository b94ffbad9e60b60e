/*
 * Writes four four-byte header fields (commandCode, option, dataLength and replyLength), 16 bytes
 * in all, followed by firstByte and secondByte; a write starting at offset 0 returns 18.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class DoubleByteCommand extends Command {
    private byte firstByte;
    private byte secondByte;

    public DoubleByteCommand(byte firstByte, byte secondByte) {
        super(150994960, 0, 2);
        this.firstByte = firstByte;
        this.secondByte = secondByte;
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            // The header is written inline rather than through Command.write, so a change to the
            // base header layout does not reach this class.
            ByteUtils.putInt(buffer, offset, this.commandCode);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.option);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.dataLength);
            offset += 4;
            ByteUtils.putInt(buffer, offset, this.replyLength);
            offset += 4;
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
