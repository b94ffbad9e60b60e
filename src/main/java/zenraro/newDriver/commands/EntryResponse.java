/*
 * Parses a reply holding a TableDescriptor and a flag byte, read only when status is zero.
 */
package zenraro.newDriver.commands;

public final class EntryResponse
extends CommandReply {

	private TableDescriptor entry;
	
	private byte flag;
	
	public EntryResponse ( byte[] buffer, int offset ) throws CommandException {
		super(buffer, offset);
		try {
			offset += 16;
			if (status != 0) {
				return;
			}
			entry = new TableDescriptor();
			entry.readFromBytes(buffer, offset);
			// Flag follows the descriptor's minimum size; on nonzero status entry stays null and
			// flag 0.
			flag = buffer[offset+entry.minSize()];
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final TableDescriptor getEntry() {
		return entry;
	}

	public final byte getFlag() {
		return flag;
	}
}
