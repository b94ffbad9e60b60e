/*
 * Writes one flag byte and then the caller's payload, verbatim, after the 16-byte header. The
 * superclass gets a data length of 1000, and the reply length is the payload length plus one.
 */
package zenraro.newDriver.commands;

public final class BlockCommand extends Command
{
    private byte fixed;
    private byte []  payload;

    public BlockCommand(boolean flag, final byte []  payload)
    {
        super(-251199486, 1000);

        this.payload = payload;

        // The written byte is the inverse of the flag: true writes 0 and false writes 1.
        if  (flag)
        {
            fixed = 0;
        }
        else
        {
            fixed = 1;
        }

        replyLength = 1 + payload.length;
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            offset =  super.write(rpcBuffer, offset);

            rpcBuffer[offset] = fixed;
            offset++;

            System.arraycopy(payload, 0,
                rpcBuffer, offset,
                payload.length);

            offset += payload.length;
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }
}
