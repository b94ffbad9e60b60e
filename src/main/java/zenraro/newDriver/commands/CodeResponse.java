/*
 * Parses a reply whose body is one code byte, read only when status is zero.
 */
package zenraro.newDriver.commands;

public final class CodeResponse
extends CommandReply {

	private byte code;

	public CodeResponse ( byte[] buffer, int offset ) throws CommandException {
		super(buffer, offset);
		try {
			offset += 16;
			// On nonzero status code stays 0, indistinguishable from a real 0, so check status
			// first.
			if (status != 0) {
				return;
			}
			code = buffer[offset];
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}

	public final byte getCode() {
		return code;
	}

}
