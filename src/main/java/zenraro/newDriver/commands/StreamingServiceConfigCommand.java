/*
 * Serializes a command whose header comes from Command.write, followed by the NamedRecord body;
 * replyLength is the record's computed size.
 */
package zenraro.newDriver.commands;

public final class StreamingServiceConfigCommand
extends Command {

	private NamedRecord body;
	
	public StreamingServiceConfigCommand ( NamedRecord record ) {
		super(33554433, 1);
		body = record;
		replyLength = record.computeSize();
	}
	
	@Override
	public final int write(byte[] data, int offset) throws CommandException {
		try {
			int position = super.write(data, offset);
			position = body.serialize(data, position);
			return position;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}
	
}
