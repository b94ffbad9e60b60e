/*
 * Builds an 18-byte command that writes its four header ints itself, rather than through
 * super.write: code, option, data length and reply length. The two single-byte arguments follow
 * the header.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ExtendedRequest extends Command
{
    private byte first;
    private byte second;
    
    public ExtendedRequest(final byte first, final byte second) {
        super(150994966, 0, 2);
        this.first = 0;
        this.second = 0;
        this.first = first;
        this.second = second;
    }
    
    @Override
    public final int write(final byte[] array, int offset) throws CommandException {
        try {
            ByteUtils.putInt(array, offset, this.commandCode);
            offset += 4;
            ByteUtils.putInt(array, offset, this.option);
            offset += 4;
            ByteUtils.putInt(array, offset, this.dataLength);
            offset += 4;
            ByteUtils.putInt(array, offset, this.replyLength);
            offset += 4;
            // The two argument bytes follow the 16 header bytes in constructor order; any failure
            // becomes CommandException(3).
            array[offset] = this.first;
            ++offset;
            array[offset] = this.second;
            ++offset;
            return offset;
        }
        catch (Exception ex) {
            throw new CommandException(3);
        }
    }
}
