/*
 * Builds a command buffer with a 16-byte header of four big-endian-style ints written by
 * ByteUtils.putInt (command code, option, data length, reply length), followed by the encoded peer
 * address list. The reply length is the address's encoded size, and any failure while writing is
 * reported as CommandException(3).
 */
package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

public final class AddInputInfoCommand
extends Command {

	private PeerAddress address;
	
	public AddInputInfoCommand ( PeerAddress pa ) {
		super( 150994992, 1 );
		address = pa;
		replyLength = address.getEncodedSize();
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
			// The header fills offset to offset+15; writeList starts at offset+16 and its returned
			// position is passed straight back as the end of the command.
			return address.writeList(data, position);
		}
		catch(Exception e) {
			throw new CommandException(3);
		}
	}
	
}
