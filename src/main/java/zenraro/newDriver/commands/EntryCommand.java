/*
 * Sends a kind byte, an index byte and a TableDescriptor. The constructor's command argument picks
 * the size formula, and write picks the payload form by option: entries for 0, body for 1.
 */
package zenraro.newDriver.commands;

public final class EntryCommand
extends Command {

	private byte kind;
	
	private byte index;
	
	private TableDescriptor entry;
	
	public EntryCommand ( int command, byte kind, byte index, TableDescriptor entry ) {
		super( 150995026, command, 1, 0 );
		switch (command) {
		case 0 :
			// The 2 counts the kind and index bytes, so an entry of full size 10 gives replyLength
			// 12. Command values other than 0 or 1 leave replyLength as the superclass set it.
			replyLength = 2 + entry.fullSize();
			break;
		case 1 :
			replyLength = 2 + entry.fullSizeWithExtras();
			break;
		}
		this.kind = kind;
		this.index = index;
		this.entry = entry;
	}
	
	@Override
	public final int write(byte[] buffer, int offset) throws CommandException {
		try {
			int position = super.write(buffer, offset);
			buffer[position] = kind;
			++position;
			buffer[position] = index;
			++position;
			// Option values other than 0 or 1 write only the two leading bytes.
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
