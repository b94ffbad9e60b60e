package zenraro.newDriver.commands;

import com.cytaria.polarcommons.ByteUtils;

/**
 * Reads a single 4-byte int at the given offset with no header or status check. A buffer that is
 * too short yields code 2.
 */
public final class ValueResponse
extends Reply {

	private int value;
	
	public ValueResponse ( byte[] buffer, int offset ) throws CommandException {
		super();
		try {
			value = ByteUtils.readInt(buffer, offset);
		}
		catch(Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final int getValue() {
		return value;
	}
	
}
