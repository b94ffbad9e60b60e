/*
 * Parses a reply whose payload, 16 bytes past the reply start, is decoded into a
 * SocketAddressInfo. On nonzero status getInfo returns null, and any failure while reading becomes
 * CommandException(2).
 */
package zenraro.newDriver.commands;

public final class InfoReply extends CommandReply
{
    private SocketAddressInfo info;

    public InfoReply(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        super(rpcBuffer, offset);

        try
        {
            int dataOffset = offset + 16;

            if  (super.status != 0)
            {
                return;
            }

            info =  new SocketAddressInfo(rpcBuffer, dataOffset);
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    public final SocketAddressInfo getInfo()
    {
        return  info;
    }
}
