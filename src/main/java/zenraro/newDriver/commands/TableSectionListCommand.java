package zenraro.newDriver.commands;

public final class TableSectionListCommand
extends Command {

	private byte mode = -1;
	
	public TableSectionListCommand ( byte mm ) {
		super ( 150995012, 28000);
		mode = mm;
		// Reply length covers only the single mode byte written after the header.
		replyLength = 1;
	}
	
	@Override
	public final int write(byte[] data, int offset) throws CommandException {
		try {
			int position = super.write(data, offset);
			data[position] = mode;
			// the returned position includes the mode byte
			return position + 1;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}

}
