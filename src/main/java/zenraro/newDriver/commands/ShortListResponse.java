/*
 * Parses a reply body of a 2-byte count followed by that many 2-byte values, starting 16 bytes
 * past the given offset. It reads only when the status is 0; otherwise getValues returns null.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Vector;

public final class ShortListResponse extends CommandReply
{
    private Vector values;
    
    public ShortListResponse(final byte[] array, int offset) throws CommandException {
        super(array, offset);
        this.values = null;
        try {
            offset += 16;
            if (this.status == 0) {
                // The count is signed: a negative count makes the Vector constructor throw, which
                // surfaces as CommandException(2).
                final short count = ByteUtils.readShort(array, offset);
                offset += 2;
                this.values = new Vector(count);
                for (int i = 0; i < count; ++i) {
                    final short value = ByteUtils.readShort(array, offset);
                    offset += 2;
                    this.values.add(new Short(value));
                }
            }
        }
        catch (Exception ex) {
            throw new CommandException(2);
        }
    }
    
    public final Vector getValues() {
        return this.values;
    }
}
