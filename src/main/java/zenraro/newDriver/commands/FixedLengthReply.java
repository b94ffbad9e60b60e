/*
 * Copies exactly six bytes, starting at the offset, into an array of its own that getData returns.
 */
package zenraro.newDriver.commands;

public final class FixedLengthReply extends Reply
{
    private byte []  data;

    private int length = 6;

    public FixedLengthReply(byte [] buffer, int offset)
        throws CommandException
    {
        try
        {
            data = new byte[length];

            System.arraycopy(buffer, offset,
                data, 0,
                length);
        }
        catch  (Exception e)
        {
            // If fewer than six bytes remain, arraycopy throws, data is cleared and
            // CommandException(2) is raised.
            data = null;

            throw new CommandException(2);
        }
    }

    public final byte [] getData()
    {
        return  data;
    }
}
