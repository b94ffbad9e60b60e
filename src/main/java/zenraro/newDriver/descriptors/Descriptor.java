/*
 * Base for descriptors with a one-byte type and a two-byte length, whose size is the three header
 * bytes plus that length; parse picks the subclass from the type byte and returns null for any
 * type other than 5 or 34.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;

public abstract class Descriptor {
	
	protected byte type;
	protected short length;
	
	public Descriptor(byte type) {
		this.type = type;
	}
	
	public int size() {
		return 3+((int)length);
	}
	
	public static Descriptor parse(byte[] buffer, int offset) throws CommandException {
		Descriptor d = null;
		switch (buffer[offset]) {
		case 5:
			d = new PolicyDescriptor(buffer, offset);
			break;
		case 34:
			d = new ComplexDescriptor(buffer, offset);
			break;
		}
		return d;
	}
}
