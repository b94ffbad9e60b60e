/*
 * Base for outgoing commands: it holds a code, an option, a data length and a reply length, and
 * write emits them as four ints, a 16-byte header. Subclasses extend the header by calling
 * super.write and continuing from the offset it returns. size adds dataLength to 16 and headerSize
 * adds replyLength.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public class Command extends BaseCommand
{
    protected int commandCode = 0;

    protected int option = 0;

    protected int dataLength = 0;

    protected int replyLength = 0;

    /**
     * The three shorter constructors delegate here and pass zeros for the values they omit;
     * several subclasses reassign replyLength or option afterwards.
     */
    public Command(int theCommandCode, int  theOption, int  theDataLength, int  theReplyLength)
    {
        commandCode = theCommandCode;
        option      = theOption;
        dataLength  = theDataLength;
        replyLength = theReplyLength;
    }

    public Command(int  theCommandCode)
    {
        this(theCommandCode, 0, 0, 0);
    }

    public Command(int  theCommandCode, int  theDataLength)
    {
        this(theCommandCode, 0, theDataLength, 0);
    }

    public Command(int theCommandCode, int  theDataLength, int  theReplyLength)
    {
        this(theCommandCode, 0, theDataLength, theReplyLength);
    }

    public final int getCommandCode()
    {
        return  commandCode;
    }

    @Override
    public final int size()
    {
        // For example, a command with dataLength 300 reports 316.
        return  16 + dataLength;
    }

    @Override
    public final int headerSize()
    {

        return  (16 + replyLength);
    }

    @Override
    public int write(byte []  rpcBuffer, int  offset)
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
        }
        catch (Exception e)
        {
            // Any failure here, such as a buffer too short for 16 bytes, becomes
            // CommandException(3).
            throw new CommandException(3);
        }

        return  offset;
    }
}
