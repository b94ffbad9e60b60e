package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Sends a single enabled byte after the 16-byte header. The returned position counts that byte, so
 * writing at offset 0 returns 17.
 */
public final class EnableCommand
extends Command {

	private byte enabled;
	
	public EnableCommand ( byte flag ) {
		super( 150994977, 150, 1 );
		enabled = flag;
		// option is set to 1 after the superclass constructor, so the header always carries option
		// 1 whatever that constructor stored.
		option = 1;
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
			data[position] = enabled;
			++position;
			return position;
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}

}
