/*
 * Parses a reply whose payload is one byte, 16 bytes past the reply start. On nonzero status the
 * code stays 0, and any read failure becomes CommandException(2).
 */
package zenraro.newDriver.commands;

public final class CodeReply extends CommandReply
{
    private byte code;

    public CodeReply(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        super(rpcBuffer, offset);

        try
        {
            int dataOffset = offset + 16;

            if  (super.status !=  0)
            {
                return;
            }

            code = rpcBuffer[dataOffset];
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    public final byte getCode()
    {
         return  code;
    }
}
