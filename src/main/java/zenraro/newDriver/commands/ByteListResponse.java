/*
 * Reads a reply payload made of a one-byte count and that many bytes, stored as Byte objects; a
 * nonzero status from the base reply leaves the list null.
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class ByteListResponse extends CommandReply {

    private Vector bytes;

    public ByteListResponse(byte[] data, int readPos) throws CommandException {
        super(data, readPos);
        try {
            readPos = readPos + 16;
            if (this.status != 0) {
                return;
            }

            // Read unsigned, so 0xFF means 255 bytes; an array too short for the count ends in
            // CommandException(2).
            int byteCount = data[readPos] & 0xFF;
            readPos++;

            bytes = new Vector(byteCount);

            for (int i = 0; i < byteCount; i++) {
                bytes.add(new Byte(data[readPos]));
                readPos++;
            }
        }
        catch (Exception ex) {
            throw new CommandException(2);
        }
    }

    public final Vector getBytes() {
        return bytes;
    }
}
