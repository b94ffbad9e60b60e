/*
 * Supplies no-op defaults: size and headerSize report zero, and write leaves the buffer alone and
 * returns writePos unchanged.
 */
package zenraro.newDriver.commands;

public class BaseCommand {

    public int size() {
        return 0;
    }

    public int headerSize() {
        return 0;
    }

    public int write(byte[] bytes, int writePos) throws CommandException {
        return writePos;
    }
}
