/*
 * Holds two 13-bit values, written as a type/length header and two shorts, six bytes in all.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;
import com.cytaria.polarcommons.ByteUtils;

public final class RangeDescriptor extends Descriptor2{

	private short low;
	private short high;
	
	public RangeDescriptor(short low, short high) {
		super(Descriptor2.RANGE_DESC_T);
		this.low=low;
		this.high=high;
		// Length counts the two 2-byte values.
		length = 4;
	}
	
	public RangeDescriptor(byte[] buffer, int offset) throws CommandException {
		// The first byte is the type and the second the length; the length is not checked against
		// 4.
		super(buffer[offset++], buffer[offset++]);
		try {
			// Masking with 0x1FFF drops the top three bits, so 0xE123 reads as 0x0123, giving a
			// range of 0 to 8191. write stores the values unmasked.
			low=(short)(ByteUtils.readShort(buffer, offset)&0x1FFF);
			offset+=2;
			high=(short)(ByteUtils.readShort(buffer, offset)&0x1FFF);
		} catch (Exception e) {
			throw new CommandException(2);
		}
	}
	
	public final short getInput() {
		return low;
	}
	
	public final short getOutput() {
		return high;
	}
	
	@Override
	public final int write(byte[] buffer, int offset) throws CommandException {
		try {
			buffer[offset]=type;
			offset++;
			buffer[offset]=length;
			offset++;
			ByteUtils.putShort(buffer, offset, low);
			offset+=2;
			ByteUtils.putShort(buffer, offset, high);
			offset+=2;
			return offset;
		} catch (Exception e) {
			throw new CommandException(3);
		}
	}
}
