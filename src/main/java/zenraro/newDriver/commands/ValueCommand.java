/*
 * Has a data length of 0x0fffffff and a reply length of 1; it writes its header directly and then
 * appends a single status byte.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ValueCommand extends Command
{
    private byte status;

    public ValueCommand(byte  theStatus)
    {
        // The two-argument super leaves replyLength at 0, so it is set right after; option stays
        // 0.
        super(150994947, 0x0fffffff);
        replyLength    = 1;

        status = theStatus;
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            ByteUtils.putInt(rpcBuffer, offset, commandCode);
            offset += 4;

            ByteUtils.putInt(rpcBuffer, offset, option);
            offset += 4;

            ByteUtils.putInt(rpcBuffer, offset, dataLength);
            offset += 4;

            ByteUtils.putInt(rpcBuffer, offset, replyLength);
            offset += 4;

            rpcBuffer[offset] = status;
            offset++;
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }
}
