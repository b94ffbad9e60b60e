/*
 * Reply with no content: the constructor takes a buffer and an offset but reads neither.
 */
package zenraro.newDriver.commands;

public final class EmptyReply extends Reply
{
    public EmptyReply(byte []  buffer,
               int  offset)
        throws CommandException
    {
    }
}
