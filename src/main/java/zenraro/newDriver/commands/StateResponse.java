/*
 * Parses a reply whose body is one state byte, read only when status is zero.
 */
package zenraro.newDriver.commands;

public final class StateResponse
extends CommandReply {

	private byte state;
	
	public StateResponse ( byte[] buffer, int offset ) throws CommandException {
		super(buffer, offset);
		try {
			offset += 16;
			// On nonzero status state stays 0.
			if (status != 0) {
				return;
			}
			state = buffer[offset];
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}

	public final byte getState() {
		return state;
	}
	
}
