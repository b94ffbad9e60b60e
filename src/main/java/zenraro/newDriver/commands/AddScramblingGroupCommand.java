/*
 * Serializes a command whose header comes from the base Command.write, followed by the
 * IpAddressInfo payload; replyLength is the payload's size.
 */
package zenraro.newDriver.commands;

public final class AddScramblingGroupCommand
extends Command {

	private IpAddressInfo payload;
	
	public AddScramblingGroupCommand ( IpAddressInfo info ) {
		super ( 150995104 );
		payload = info;
		replyLength = payload.size();
	}
	
	@Override
	public final int write(byte[] data, int offset) throws CommandException {
		try {
			int position = super.write(data, offset);
			// Payload starts where the header ended and its end position is returned.
			position = payload.write(data, position);
			return position;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}
	
}
