package zenraro.newDriver.commands;

public final class TableSectionListCommand
extends Command {

	private byte tableId = -1;
	
	public TableSectionListCommand ( byte tableId ) {
		super ( 150995012, 28000);
		this.tableId = tableId;
		// Reply length covers only the single table id byte written after the header.
		replyLength = 1;
	}
	
	@Override
	public final int write(byte[] data, int offset) throws CommandException {
		try {
			int position = super.write(data, offset);
			data[position] = tableId;
			// the returned position includes the table id byte
			return position + 1;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}

}
