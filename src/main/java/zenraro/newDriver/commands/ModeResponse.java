/*
 * Parses a reply whose body is one mode byte, read only when status is zero.
 */
package zenraro.newDriver.commands;

public final class ModeResponse
extends CommandReply {

	private byte mode;
	
	public ModeResponse ( byte[] buffer, int offset ) throws CommandException {
		super(buffer, offset);
		try {
			offset += 16;
			if (status != 0) {
				return;
			}
			mode = buffer[offset];
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}

	public final byte getMode() {
		return mode;
	}
	
}
