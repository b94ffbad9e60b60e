/*
 * Reads and writes a string preceded by a type byte and a length byte. For example, "ab" with type
 * 3 occupies 4 bytes: 3, 2, 'a', 'b'.
 */
package zenraro.newDriver.commands;

public final class PrefixedString {
    private String name;
    private byte type;

    public PrefixedString(byte[] buffer, int offset) throws CommandException {
        try {
            this.type = buffer[offset];
            ++offset;
            // The length is a signed byte. 0x80 reads as -128, so new String throws, and that
            // becomes code 2.
            int length = buffer[offset];
            ++offset;
            this.name = new String(buffer, offset, length);
        } catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final int getEncodedLength() {
        // The 2 covers the type and length bytes. The rest is the character count.
        return 2 + this.name.length();
    }

    public final int serialize(byte[] buffer, int offset) throws CommandException {
        try {
            buffer[offset] = this.type;
            ++offset;
            // Only the low 8 bits of the length are kept, and exactly that many bytes are copied.
            int length = this.name.length() & 0xFF;
            buffer[offset] = (byte) length;
            ++offset;
            System.arraycopy(this.name.getBytes(), 0, buffer, offset, length);
            offset += length;
            return offset;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
