/*
 * Treats every byte from the offset to the end of the buffer as text, unless the first four bytes,
 * read little-endian, give zero, in which case the text is empty.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class TextReply extends Reply
{
    private String text;

    public TextReply(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            int length = rpcBuffer.length - offset;

            int marker = ByteUtils.readIntLittleEndian(rpcBuffer,
                                 offset);

            if (marker != 0)
            {
                // The four marker bytes are part of the text, and this String constructor decodes
                // with the platform default charset.
                text =  new String(rpcBuffer,
                                    offset,
                                    length);
            }
            else
            {
                text = "";
            }
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    public final String getText()
    {
        return  text;
    }
}
