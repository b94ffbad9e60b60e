/*
 * Appends a status byte and then an index byte after the 16-byte header, with a data length of 300
 * and a reply length of 2.
 */
package zenraro.newDriver.commands;

public final class FlagIndexCommand extends Command
{
    private byte status;
    private byte index;

    public FlagIndexCommand(byte  theStatus, byte  theIndex, int  theOption)
    {
        super(150995041, 300, 2);

        status      = theStatus;
        // Replaces the 0 option passed by the superclass constructor, so the caller's option
        // becomes the second header int.
        option      = theOption;
        index       = theIndex;
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            offset =  super.write(rpcBuffer, offset);

            rpcBuffer[offset] = status; offset++;
            rpcBuffer[offset] = index;  offset++;
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }
}
