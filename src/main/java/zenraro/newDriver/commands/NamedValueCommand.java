/*
 * Serializes a command whose body is the entry's name, as a length byte followed by its bytes in
 * the entry's encoding. The tag byte follows, then the entry's records, written by writeRecords,
 * whose returned offset ends the body. replyLength is 1 plus the entry's minSize.
 */
package zenraro.newDriver.commands;

import zenraro.tables.descriptor.TextDescriptor3;

public final class NamedValueCommand extends Command
{
    private byte tag;
    private TableDescriptor entry;
    
    public NamedValueCommand(final byte tag, final TableDescriptor entry) {
        super(150994956, 1);
        this.replyLength = 1 + entry.minSize();
        this.tag = tag;
        this.entry = entry;
    }
    
    @Override
    public final int write(final byte[] array, final int offset) throws CommandException {
        try {
            int position = super.write(array, offset);
            final String name = this.entry.getName();
            final String encoding = this.entry.getEncoding();
            final short encodedLength = TextDescriptor3.getEncodedLength(name, encoding);
            // The length byte holds the encoded byte count, not the character count.
            array[position] = (byte)encodedLength;
            ++position;
            System.arraycopy(TextDescriptor3.encodeText(name, encoding), 0, array, position, encodedLength);
            int next = position + encodedLength;
            array[next] = this.tag;
            ++next;
            return this.entry.writeRecords(array, next);
        }
        catch (Exception ex) {
            throw new CommandException(3);
        }
    }
}
