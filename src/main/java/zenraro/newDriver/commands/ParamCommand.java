/*
 * Serializes a modify-table-section request: super.write writes the header, then the tableId byte,
 * the sectionId byte and the record's encoding, and write returns the position past the record.
 */
package zenraro.newDriver.commands;

/**
 * Modifies a table section: the table id and section id bytes, then the EntryRecord.
 */
public final class ParamCommand extends Command
{
    private EntryRecord record;

    private byte tableId;

    private byte sectionId;

    public ParamCommand(EntryRecord  theRecord, byte  theTableId, byte  theSectionId)
    {
        // Unlike AddTableSectionCommand, no option argument is passed to the superclass.
        super(150995010);
        record = theRecord;
        tableId = theTableId;
        sectionId = theSectionId;
        // Two id bytes plus the record, so a 10-byte record gives replyLength 12.
        replyLength = 2 + record.size();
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
            // sectionId must follow tableId; the order of these two bytes is the only thing that
            // tells them apart in the buffer.
            rpcBuffer[offset] = sectionId;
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
