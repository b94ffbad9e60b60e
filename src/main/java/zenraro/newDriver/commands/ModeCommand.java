/*
 * Has a data length of 150 and a reply length of 1. Its write emits the four header ints itself
 * instead of calling super.write, then appends one status byte, 17 bytes in all.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ModeCommand extends Command
{
    private byte status;

    public ModeCommand(byte  theStatus)
    {
        super(150994993, 150, 1);

        status = theStatus;
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            // Repeats the layout of Command.write, so a change to that method's header format
            // would not reach this class.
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
