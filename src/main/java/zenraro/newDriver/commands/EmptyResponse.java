/*
 * Parses a reply with no body beyond the header read by CommandReply.
 */
package zenraro.newDriver.commands;

public final class EmptyResponse
extends CommandReply {

	public EmptyResponse ( byte[] buffer, int offset ) throws CommandException {
		super(buffer, offset);
		try {
			if (status != 0) {
				return;
			}
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}
	
}
