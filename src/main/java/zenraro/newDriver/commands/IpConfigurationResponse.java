/*
 * Parses a reply by copying every byte after the 16-byte header, when status is zero, into a
 * payload array.
 */
package zenraro.newDriver.commands;

public final class IpConfigurationResponse
extends CommandReply {

	private byte[] payload;
	
	public IpConfigurationResponse ( byte[] buffer, int offset ) throws CommandException {
		super(buffer, offset);
		try {
			offset += 16;
			if (status != 0) {
				return;
			}
			// Copies to the buffer's end; buffer length 40 at offset 0 gives 24 bytes, and
			// trailing bytes are included.
			int length = buffer.length - offset;
			payload = new byte[length];
			System.arraycopy(buffer, offset, payload, 0, length);
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final byte[] getPayload() {
		return payload;
	}

}
