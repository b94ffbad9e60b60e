package zenraro.newDriver.commands;

public final class StatusReply extends CommandReply
{
    private PeerAddress status3;

    public StatusReply(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        super(rpcBuffer, offset);

        try
        {
            int dataOffset = offset + 16;

            // On nonzero status the address stays null, so getStatus2 returns null.
            if  (super.status != 0)
            {
                return;
            }

            this.status3 =  new PeerAddress();

            // The address is read from 16 bytes past offset.
            status3.readSingle(rpcBuffer, dataOffset);
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    public final PeerAddress getStatus2()
    {
        return  status3;
    }
}
