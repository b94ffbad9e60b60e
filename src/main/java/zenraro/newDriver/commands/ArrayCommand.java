/*
 * Serializes a command whose payload is a type byte, a one-byte header length, the header bytes
 * and then the data bytes, all written after what Command.write puts at the offset. Any failure
 * while writing, such as a buffer that is too small, becomes CommandException code 3.
 */
package zenraro.newDriver.commands;

public final class ArrayCommand extends Command {
    private byte type;
    private byte[] header;
    private byte[] data;

    public ArrayCommand(byte type, byte[] header, byte[] data) {
        super(-251592699);
        // Counts the two leading bytes plus both arrays; for example, a 3-byte header and 10 data
        // bytes give 15.
        this.replyLength = 2 + header.length + data.length;
        this.type = type;
        this.header = header;
        this.data = data;
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            offset = super.write(buffer, offset);
            buffer[offset] = this.type;
            ++offset;
            buffer[offset] = (byte)this.header.length;
            ++offset;
            System.arraycopy(this.header, 0, buffer, offset, this.header.length);
            offset += this.header.length;
            System.arraycopy(this.data, 0, buffer, offset, this.data.length);
            offset += this.data.length;
            return offset;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
