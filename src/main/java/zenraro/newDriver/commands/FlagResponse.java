/*
 * Parses a reply whose one body byte is read as an enabled flag when status is zero.
 */
package zenraro.newDriver.commands;

public final class FlagResponse
extends CommandReply {

	private boolean enabled = false;
	
	public FlagResponse ( byte[] buffer, int offset ) throws CommandException {
		super ( buffer, offset );
		try {
			offset += 16;
			if (status != 0) {
				return;
			}
			// Only exactly 1 yields true; 0, 2 or any other value yields false.
			enabled = (buffer[offset] == 1);
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final boolean getEnabled() {
		return enabled;
	}

}
