/*
 * Serializes a command whose body, after the header the base Command writes, is a 4-byte
 * little-endian id, a one-byte length and the raw payload. replyLength is set to match those 5 + n
 * body bytes.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ByteArrayCommand extends Command
{
    private int id;
    private byte[] payload;
    
    public ByteArrayCommand(final int id, final byte[] payload) {
        super(-251592697);
        this.replyLength = 5 + payload.length;
        this.id = id;
        this.payload = payload;
    }
    
    @Override
    public final int write(final byte[] array, final int offset) throws CommandException {
        try {
            int position = super.write(array, offset);
            ByteUtils.putIntLittleEndian(array, position, this.id);
            position += 4;
            final int length = this.payload.length;
            // The length fits in one byte, so only payloads of up to 255 bytes keep their true
            // length here.
            array[position] = (byte)length;
            ++position;
            System.arraycopy(this.payload, 0, array, position, length);
            position += length;
            return position;
        }
        catch (Exception ex) {
            throw new CommandException(3);
        }
    }
}
