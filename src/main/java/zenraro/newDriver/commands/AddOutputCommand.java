/*
 * Builds a command that carries a socket address block after the base command output, and sets the
 * expected reply length to that block's encoded size. Any failure while writing is reported as
 * CommandException code 3, the code every write path in these classes uses.
 */
package zenraro.newDriver.commands;

public final class AddOutputCommand extends Command {
    private SocketAddressInfo socketAddrInfo;

    public AddOutputCommand(SocketAddressInfo socketAddrInfo) {
        super(150994976, 1);
        // The reply is expected to be exactly as long as the address block, so the reply length
        // comes from socketAddrInfo.size().
        this.replyLength = socketAddrInfo.size();
        // This assignment replaces whatever option value the superclass constructor stored.
        this.option = 1;
        this.socketAddrInfo = socketAddrInfo;
    }

    @Override
    public final int write(byte[] buffer, int offset) throws CommandException {
        try {
            offset = super.write(buffer, offset);
            // The address block is written at the offset the base class returned, so the base
            // output must come first.
            offset = this.socketAddrInfo.write(buffer, offset);
            return offset;
        } catch (Exception e) {
            throw new CommandException(3);
        }
    }
}
