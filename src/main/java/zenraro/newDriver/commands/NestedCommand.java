package zenraro.newDriver.commands;

/**
 * Sets an external component: the id byte, then the DataBlock in its entries-only layout. The
 * reply is one byte.
 */
public final class NestedCommand extends Command
{
    private byte id;

    private DataBlock body;

    public NestedCommand(byte  theId, DataBlock  theBody)
    {
        super(150994962, 1);
        id = theId;
        body = theBody;
        replyLength = 1 + body.getMinimumSize();
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            offset = super.write(rpcBuffer, offset);
            rpcBuffer[offset] = id;
            offset++;
            offset = body.writeEntries(rpcBuffer, offset);
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }
}
