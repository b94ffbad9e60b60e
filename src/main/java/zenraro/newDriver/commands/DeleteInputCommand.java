/*
 * Builds a command with a 16-byte header written field by field and then the one value byte; any
 * failure becomes CommandException(3).
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class DeleteInputCommand
extends Command {

	private byte value;
	
	public DeleteInputCommand ( byte val ) {
		super( 150994954, 0, 1 );
		value = val;
	}
	
	@Override
	public final int write(byte[] data, int offset) throws CommandException {
		try {
			int position = offset;
			ByteUtils.putInt(data, position, commandCode);
			position += 4;
			ByteUtils.putInt(data, position, option);
			position += 4;
			ByteUtils.putInt(data, position, dataLength);
			position += 4;
			ByteUtils.putInt(data, position, replyLength);
			position += 4;
			// Value goes at offset+16, so the returned position is offset+17; for offset 0 it
			// returns 17.
			data[position] = value;
			++position;			
			return position;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}
	
}
