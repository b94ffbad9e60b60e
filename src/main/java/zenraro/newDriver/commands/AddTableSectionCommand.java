/*
 * Serializes an add-table-section request: super.write lays down the header, then one tableId
 * byte, then the record's own encoding, and write returns the position just past the record.
 */
package zenraro.newDriver.commands;

/**
 * Adds a table section: the table id byte, then the EntryRecord. The reply is one byte.
 */
public final class AddTableSectionCommand extends Command
{
    private EntryRecord record;

    private byte tableId;

    public AddTableSectionCommand(EntryRecord  theRecord, byte  theTableId)
    {
        super(150995008, 1);
        record = theRecord;
        tableId = theTableId;
        // replyLength counts the tableId byte plus the record size, so a 10-byte record gives 11.
        replyLength = 1 + record.size();
    }

    @Override
    public final int write(byte []  rpcBuffer, int  offset)
        throws CommandException
    {
        try
        {
            offset = super.write(rpcBuffer, offset);
            rpcBuffer[offset] = tableId;
            offset++;
            offset = record.write(rpcBuffer, offset);
        }
        catch (Exception e)
        {
            throw new CommandException(3);
        }

        return  offset;
    }
}
