/*
 * Reads the single byte found 16 bytes past the reply's start. When status is nonzero, value keeps
 * its default of 0.
 */
package zenraro.newDriver.commands;

public final class ByteReply extends CommandReply {
    private byte value;

    public ByteReply(byte[] data, int offset) throws CommandException {
        super(data, offset);
        try {
            int dataOffset = offset + 16;
            if (status != 0) {
                return;
            }

            value = data[dataOffset];
        } catch (Exception exception2) {
            throw new CommandException(2);
        }
    }

    public final byte getValue() {
        return value;
    }
}
