/*
 * Parses a reply whose payload, 16 bytes past the reply start, is read into a new PeerAddress
 * through readSingle. Any failure while reading becomes CommandException(2).
 */
package zenraro.newDriver.commands;

public final class StatusReply extends CommandReply
{
    private PeerAddress peerAddress;

    public StatusReply(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        super(rpcBuffer, offset);

        try
        {
            int dataOffset = offset + 16;

            // On nonzero status the address stays null, so getPeerAddress returns null.
            if  (super.status != 0)
            {
                return;
            }

            // A failure in readSingle aborts the constructor, so no StatusReply is produced
            // holding a partly read address.
            this.peerAddress =  new PeerAddress();

            peerAddress.readSingle(rpcBuffer, dataOffset);
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    public final PeerAddress getPeerAddress()
    {
        return  peerAddress;
    }
}
