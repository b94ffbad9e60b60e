/*
 * Base message whose lengths are both zero and whose serialize writes nothing and returns the
 * offset unchanged; SizedMessage overrides all three methods.
 */
package zenraro.newDriver.commands;

public class Message {
    public int getLength() {
        return 0;
    }

    public int getExtendedLength() {
        return 0;
    }

    public int serialize(byte[] buffer, int offset) throws CommandException {
        return offset;
    }
}
