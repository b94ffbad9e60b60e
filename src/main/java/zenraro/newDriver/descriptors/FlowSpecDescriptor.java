/*
 * Carries a fixed 13-byte flow specification after a one-byte type and a one-byte length. The
 * payload is a kind byte, then rate limit, peak limit and bucket size, then four single-byte
 * codes, then a two-byte delay. The parsing constructor and write use the same field order, so a
 * written descriptor reads back field for field.
 */
package zenraro.newDriver.descriptors;

import zenraro.newDriver.commands.CommandException;
import com.cytaria.polarcommons.ByteUtils;

public final class FlowSpecDescriptor extends Descriptor2 {

	private byte kind;
	private short rateLimit;
	private short peakLimit;
	private short bucketSize;
	private byte classCode;
	private byte subCode;
	private byte policy;
	private byte option;
	private short delay;
	
	public FlowSpecDescriptor(byte kind, short rateLimit, short peakLimit, short bucketSize, byte classCode, byte subCode, byte policy, byte option, short delay) {
		super(Descriptor2.FLOW_SPEC_DESC_T);
		// 1 kind + 2 rate + 2 peak + 2 bucket + 4 single bytes + 2 delay = 13.
		length = 13;
		this.kind=kind;
		this.peakLimit=peakLimit;
		this.bucketSize=bucketSize;
		this.rateLimit=rateLimit;
		this.classCode=classCode;
		this.subCode=subCode;
		this.policy=policy;
		this.option=option;
		this.delay=delay;
	}
	
	public FlowSpecDescriptor(byte[] buffer, int offset) throws CommandException {
		// The length byte is taken as read and not checked; the fields are read at fixed positions
		// whatever its value.
		super(buffer[offset++], buffer[offset++]);
		try {
			kind=buffer[offset];
			offset++;
			rateLimit=ByteUtils.readShort(buffer, offset);
			offset+=2;
			peakLimit=ByteUtils.readShort(buffer, offset);
			offset+=2;
			bucketSize=ByteUtils.readShort(buffer, offset);
			offset+=2;
			classCode=buffer[offset];
			offset++;
			subCode=buffer[offset];
			offset++;
			policy=buffer[offset];
			offset++;
			option=buffer[offset];
			offset++;
			delay=ByteUtils.readShort(buffer, offset);
		} catch (Exception e) {
			// Reading past the end of a truncated buffer ends here as CommandException(2).
			throw new CommandException(2);
		}
	}
	
	public final short getDelay() {
		return delay;
	}
	
	/** The profile a transcoder is given travels in the delay field. */
	public final short getProfile() {
		return delay;
	}

	public final byte getOption() {
		return option;
	}

	public final short getRateLimit() {
		return rateLimit;
	}

	public final byte getKind() {
		return kind;
	}

	public final short getPeakLimit() {
		return peakLimit;
	}

	public final short getBucketSize() {
		return bucketSize;
	}

	public final byte getClassCode() {
		return classCode;
	}

	public final byte getSubCode() {
		return subCode;
	}

	public final byte getPolicy() {
		return policy;
	}

	@Override
	public final int write(byte[] buffer, int offset) throws CommandException {
		try {
			buffer[offset]=type;
			offset++;
			buffer[offset]=length;
			offset++;
			buffer[offset]=kind;
			offset++;
			ByteUtils.putShort(buffer, offset, rateLimit);
			offset+=2;
			ByteUtils.putShort(buffer, offset, peakLimit);
			offset+=2;
			ByteUtils.putShort(buffer, offset, bucketSize);
			offset+=2;
			buffer[offset]=classCode;
			offset++;
			buffer[offset] = subCode;
			offset++;
			buffer[offset] = policy;
			offset++;
			buffer[offset]=option;
			offset++;
			ByteUtils.putShort(buffer, offset, delay);
			offset+=2;
			return offset;
		} catch (Exception e) {
			throw new CommandException(3);
		}
	}
}
