/*
 * A command carrying one token byte that writes its own 16-byte header instead of calling
 * Command.write. The header is four ints (commandCode, option, dataLength and replyLength) at
 * offsets 0, 4, 8 and 12, with the token at 16.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class TokenCommand extends Command
{
    private byte token;

    public TokenCommand(byte  theToken)
    {
        super(150994967, 256, 1);

        token = theToken;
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

            rpcBuffer[offset++] = token;
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        // Returns offset + 17, the first byte after the token. Any write failure, such as a buffer
        // that is too short, becomes CommandException(3).
        return  offset;
    }
}
