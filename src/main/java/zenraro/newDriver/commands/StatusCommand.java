/*
 * Has a data length of 0 and a reply length of 1. It writes its four header ints directly instead
 * of through super.write and then one status byte, 17 bytes in all.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class StatusCommand extends Command
{
    private byte status;

    public StatusCommand(byte status)
    {
        // Maps to Command(code, 0, 0, 1), so option, dataLength and the written option int are all
        // 0.
        super(150994948, 0, 1);

        this.status = status;
    }

    @Override
    public final int write(byte [] rpcBuffer, int offset)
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
