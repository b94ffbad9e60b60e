/*
 * Builds a command with a 16-byte header written field by field and one flag byte; failures become
 * CommandException(3).
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class ProgramMapListCommand
extends Command {

	private byte flag;
	
	public ProgramMapListCommand ( byte ff ) {
		super ( 150994961, 256, 1);
		flag = ff;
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
			// The flag is written at offset+16, so the returned position is offset+17.
			data[position] = flag;
			position += 1;
			// the returned position includes the flag byte
			return position;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}
	
}
