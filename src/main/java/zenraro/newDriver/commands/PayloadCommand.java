/*
 * Appends a caller-supplied byte array after the 16-byte header; dataLength stays 0 and
 * replyLength is set to the payload length.
 */
package zenraro.newDriver.commands;

public final class PayloadCommand extends Command
{
    private byte []  payload;

    public PayloadCommand(final byte []  payload)
    {
        super(-251527150);
        // Only the reference is stored, so changes to the array before write show up in the
        // output.
        this.payload = payload;
        replyLength = payload.length;
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            offset =  super.write(rpcBuffer, offset);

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
