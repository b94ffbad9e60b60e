/*
 * Appends a two-byte value and one byte that packs two 4-bit fields after what Command.write
 * produces, returning the offset past those three bytes.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class HighLowShortCommand extends Command {
    private byte high;
    private byte low;
    private short value;

    public HighLowShortCommand(byte high, byte low, short value) {
        super(-251527167);
        this.replyLength = 4;
        this.high = high;
        this.low = low;
        this.value = value;
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            offset = super.write(buffer, offset);
            ByteUtils.putShortLittleEndian(buffer, offset, this.value);
            offset += 2;
            // high nibble from "high", low nibble from "low"
            byte packed = 0;
            // Only the low four bits of each input survive; for example, high 0x1A and low 0x25
            // give 0xA5.
            packed = (byte)(packed | this.high & 15);
            packed = (byte)(packed << 4);
            packed |= this.low & 15;
            buffer[offset] = packed;
            ++offset;
            return offset;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
