/*
 * Parses a reply whose body is one level byte, read only when status is zero.
 */
package zenraro.newDriver.commands;

public final class LevelResponse
extends CommandReply {

	private byte level;
	
	public LevelResponse ( byte[] buffer, int offset ) throws CommandException {
		super(buffer, offset);
		try {
			offset += 16;
			// On nonzero status level keeps its default of 0.
			if (status != 0) {
				return;
			}
			level = buffer[offset];
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}

	public final byte getLevel() {
		return level;
	}
	
}
