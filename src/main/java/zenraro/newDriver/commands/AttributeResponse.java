/*
 * Parses a reply: CommandReply reads the header, then on zero status a DataBlock is read after 16
 * bytes, followed by one flag byte.
 */
package zenraro.newDriver.commands;

public final class AttributeResponse
extends CommandReply {
	
	private DataBlock attribute = null;
	
	private byte flag;
	
	public AttributeResponse ( byte[] buffer, int offset ) throws CommandException {
		super(buffer, offset);
		try {
			// Skip the 16-byte header; on nonzero status attribute stays null and flag stays 0.
			offset += 16;
			if (status != 0) {
				return;
			}
			attribute = new DataBlock();
			attribute.readEntries(buffer, offset);
			// Flag sits immediately after the block's minimum size.
			flag = buffer[offset + attribute.getMinimumSize()];
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final DataBlock getAttribute() {
		return attribute;
	}

	public final byte getFlag() {
		return flag;
	}
	
}
