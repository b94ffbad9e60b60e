/*
 * Parses a reply whose payload is a count-prefixed list of bytes, gathered into a Vector of Byte.
 * On nonzero status the list stays empty, and reading past the buffer becomes CommandException(2).
 */
package zenraro.newDriver.commands;

import java.util.Vector;

public final class PropertyListReply extends CommandReply
{
    private Vector values = new Vector(0);

    public PropertyListReply(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        super(rpcBuffer, offset);

        try
        {
            int position = offset + 16;

            if  (super.status != 0)
            {
                return;
            }

            // First byte holds the number of values that follow.
            for (int count = (int)(rpcBuffer[position++]);
                count > 0;
                count --)
            {
                values.add(Byte.valueOf(rpcBuffer[position++]));
            }
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }
}
