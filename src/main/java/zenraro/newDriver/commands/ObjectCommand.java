package zenraro.newDriver.commands;

/**
 * Reply carrying a DataBlock and a suffix byte after it. The variant echoes the option of the
 * request: 1 means the compact encoding, anything else the one with descriptors.
 */
public final class ObjectCommand extends CommandReply
{
    private DataBlock body = null;

    private byte suffix;

    public ObjectCommand(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        super(rpcBuffer, offset);

        try
        {
            int position = offset + 16;

            // On nonzero status the body stays null.
            if  (status != 0)
            {
                return;
            }

            body = new DataBlock();

            switch (variant)
            {
                case 1:
                    body.readCompact(rpcBuffer, position);
                    position += body.getCompactSize();
                    break;
                default:
                    body.readWithDescriptors(rpcBuffer, position);
                    position += body.getSizeWithDescriptors();
            }

            suffix = rpcBuffer[position];
        }
        catch (Exception e)
        {
            throw new CommandException(2);
        }
    }

    public final DataBlock getBody()
    {
        return  body;
    }

    public final byte getSuffix()
    {
        return  suffix;
    }
}
