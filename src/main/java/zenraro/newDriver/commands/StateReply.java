/*
 * Parses a reply whose payload, 16 bytes past the reply start, is a NamedRecord. On nonzero status
 * getState returns null.
 */
package zenraro.newDriver.commands;

public final class StateReply extends CommandReply
{
    private NamedRecord state = null;

    public StateReply(byte []  rpcBuffer, int  offset)
        throws  CommandException
    {
        super(rpcBuffer, offset);

        try
        {
            int dataOffset = offset + 16;

            if  (super.status != 0)
            {
                return;
            }

            this.state = new NamedRecord(rpcBuffer, dataOffset);
        }
        catch  (CommandException e)
        {
            throw  e;
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    public final NamedRecord getState()
    {
        return  state;
    }
}
