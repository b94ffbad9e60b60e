/*
 * Appends one value byte after the 16-byte header. The reply length is 1, and the data length is 0
 * unless the three-argument constructor supplies it.
 */
package zenraro.newDriver.commands;

public final class SimpleCommand extends Command
{
    private byte value;

    public SimpleCommand(int  commandCode, byte  theValue)
    {
        super(commandCode);

        // Set after super because the delegated Command constructors pass a reply length of 0.
        replyLength = 1;

        value = theValue;
    }

    public SimpleCommand(int  commandCode, int  dataLength, byte  theValue)
    {
        super(commandCode, dataLength);

        replyLength = 1;

        value = theValue;
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            offset =  super.write(rpcBuffer, offset);

            rpcBuffer[offset] = value;
            offset++;
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }
}
