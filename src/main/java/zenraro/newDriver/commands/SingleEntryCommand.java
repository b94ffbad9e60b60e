/*
 * Sends a kind byte followed by a TableDescriptor, written either as its entries or as its body.
 */
package zenraro.newDriver.commands;

public final class SingleEntryCommand
extends Command {
	
	private byte kind;
	
	private TableDescriptor entry;
	
	public SingleEntryCommand ( int command, byte kind, TableDescriptor entry ) {
		super (150995024, command, 1, 0);
		this.kind = kind;
		this.entry = entry;
		switch(command) {
		case 0 :
			// The 1 counts the kind byte, so an entry of full size 10 yields 11. Command values
			// other than 0 and 1 leave replyLength as the superclass set it.
			replyLength = 1 + this.entry.fullSize();
			break;
		case 1 :
			replyLength = 1 + this.entry.fullSizeWithExtras();
			break;
		}		
	}

	@Override
	public final int write(byte[] buffer, int offset) throws CommandException {
		try {
			int position = super.write(buffer, offset);
			buffer[position] = kind;
			++position;
			// Option values other than 0 or 1 write only the kind byte after the header.
			switch(option) {
			case 0 :
				position = entry.writeEntries(buffer, position);
				break;
			case 1 :
				position = entry.writeBody(buffer, position);
				break;
			}
			return position;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}

}
