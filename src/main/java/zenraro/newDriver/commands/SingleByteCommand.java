/*
 * A command whose body is one byte placed after the header that Command.write emits. Its reply
 * length is set to 1.
 */
package zenraro.newDriver.commands;

public final class SingleByteCommand extends Command
{
    private byte value;

    public SingleByteCommand(int  theCommandCode, int  theDataLength, byte  theValue)
    {
        super(theCommandCode, theDataLength);
        replyLength = 1;
        this.value = theValue;
    }

    public SingleByteCommand(int  theCommandCode, byte  byteValue)
    {
        super(theCommandCode);
        replyLength = 1;
        value = byteValue;
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            offset =  super.write(rpcBuffer, offset);
            // super.write returns the offset just past the header, so the value lands right after
            // it. The returned offset points one byte further. Any failure becomes
            // CommandException(3).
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
