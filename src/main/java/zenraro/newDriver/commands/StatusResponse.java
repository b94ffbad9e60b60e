/*
 * A reply type that reads nothing past the common header parsed by CommandReply, so callers get
 * only its status.
 */
package zenraro.newDriver.commands;

public final class StatusResponse extends CommandReply
{
    public StatusResponse(final byte[] array, final int offset) throws CommandException {
        super(array, offset);
        try {
            if (this.status != 0) {}
        }
        catch (Exception ex) {
            throw new CommandException(2);
        }
    }
}
