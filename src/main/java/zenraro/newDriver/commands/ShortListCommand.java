/*
 * Builds a command whose body is a 2-byte element count followed by each Short in a Vector as two
 * bytes.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;
import java.util.Vector;

public final class ShortListCommand extends Command {

    private Vector values;

    public ShortListCommand(Vector values) {
        super(-251133949);
        // For example, three values give 2 + 3 * 2 = 8. The Vector is kept by reference and this
        // size is fixed here, while write reads the Vector as it stands then.
        this.replyLength = 2 + values.size() * 2;
        this.values = values;
    }

    @Override
    public final int write(byte[] bytes, int writePos) throws CommandException {

        try {
            writePos = super.write(bytes, writePos);
            ByteUtils.putShort(bytes, writePos, (short) this.values.size());
            writePos += 2;

            for (int i = 0; i < this.values.size(); i++) {
                // Each element must be a Short; any other type throws ClassCastException, which is
                // turned into CommandException(3).
                ByteUtils.putShort(bytes, writePos, ((Short) this.values.get(i)).shortValue());
                writePos += 2;
            }

            return writePos;
        }
        catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
