/*
 * Copies out a length-prefixed block of bytes that starts directly at offset, with no 16-byte
 * reply header in front of it.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Reply without a header: a 4-byte length, then that many bytes of data.
 */
public final class LengthPrefixedData extends Reply
{
    private byte [] data;

    public LengthPrefixedData(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            int length = ByteUtils.readInt(rpcBuffer, offset);

            offset += 4;

            // A negative length, or one that runs past the end of the buffer, throws here or in
            // arraycopy and becomes CommandException(2).
            data = new byte[length];

            System.arraycopy(rpcBuffer, offset, data, 0, length);
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    public final byte [] getData()
    {
        return  data;
    }
}
