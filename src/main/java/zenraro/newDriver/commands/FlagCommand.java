package zenraro.newDriver.commands;

/**
 * Sets a BISS control word: the stream id, a flag byte of 1 or 0, then the control word. When
 * the flag is off six zero bytes go instead, so the control word may be null.
 */
public final class FlagCommand extends Command
{
    private byte streamId;

    private boolean active;

    private byte [] controlWord;

    public FlagCommand(byte  theStreamId, boolean  theActive, byte []  theControlWord)
    {
        super(-251068416);
        streamId = theStreamId;
        active = theActive;
        controlWord = theActive ? theControlWord : new byte[6];
        replyLength = 2 + controlWord.length;
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            offset = super.write(rpcBuffer, offset);
            rpcBuffer[offset] = streamId;
            offset++;
            rpcBuffer[offset] = (byte) (active ? 1 : 0);
            offset++;
            System.arraycopy(controlWord, 0, rpcBuffer, offset, controlWord.length);
            offset += controlWord.length;
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }
}
