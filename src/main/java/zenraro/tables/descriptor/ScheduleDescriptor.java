/*
 * Maps a fixed 11-byte descriptor body onto fields: a 32-bit timestamp, then three packed bytes of
 * small counters and flags, which the parser reads bit by bit and serialize rebuilds by shifting
 * and adding. Two flags are stored inverted on the wire, and serialize pads the body with four
 * 0xFF bytes that the parser never reads.
 */
package zenraro.tables.descriptor;

import com.cytaria.polarcommons.ByteUtils;

public final class ScheduleDescriptor extends TextDescriptor3 {

	private int timestamp;
	private byte mode;
	private byte subMode;
	private boolean enabled;
	private boolean active;
	private byte levelA;
	private byte levelB;
	private byte levelC;
	private byte levelD;
	private byte levelE;
	private byte levelF;
	private boolean repeating;

	public ScheduleDescriptor() {
		super((byte) 0x5A);
		this.length = 11;
	}

	public ScheduleDescriptor(byte content[], int offset) {
		super(content, offset);
		int i = offset + 2;
		timestamp = ByteUtils.readBits(content, i, 0, 32);
		i += 4;
		// Byte offset+6 holds mode in bits 0 to 2, subMode in bit 3, then the enabled and active
		// bits; bits 6 and 7 are not read.
		mode = (byte) ByteUtils.readBits(content, i, 0, 3);
		subMode = (byte) ByteUtils.readBits(content, i, 3, 1);
		// A set bit means not enabled; the active bit below works the same way.
		if (ByteUtils.readBits(content, i, 4, 1) == 1) {
			enabled = false;
		} else {
			enabled = true;
		}
		if (ByteUtils.readBits(content, i, 5, 1) == 1) {
			active = false;
		} else {
			active = true;
		}
		i++;
		// Byte offset+7 splits 2, 3 and 3 bits among levelA, levelB and levelC.
		levelA = (byte) ByteUtils.readBits(content, i, 0, 2);
		levelB = (byte) ByteUtils.readBits(content, i, 2, 3);
		levelC = (byte) ByteUtils.readBits(content, i, 5, 3);
		i++;
		// Byte offset+8 splits 3, 2 and 2 bits among levelD, levelE and levelF, with the last bit
		// as the repeating flag.
		levelD = (byte) ByteUtils.readBits(content, i, 0, 3);
		levelE = (byte) ByteUtils.readBits(content, i, 3, 2);
		levelF = (byte) ByteUtils.readBits(content, i, 5, 2);
		if (ByteUtils.readBits(content, i, 7, 1) == 1) {
			repeating = true;
		} else {
			repeating = false;
		}
	}

	public final int getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(int i) {
		timestamp = i;
	}

	public final byte getMode() {
		return mode;
	}

	public final void setMode(byte mode) {
		this.mode = mode;
	}

	public final byte getSubMode() {
		return subMode;
	}

	public final void setSubMode(byte subMode) {
		this.subMode = subMode;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final byte getLevelA() {
		return levelA;
	}

	public final void setLevelA(byte levelA) {
		this.levelA = levelA;
	}

	public final byte getLevelB() {
		return levelB;
	}

	public final void setLevelB(byte levelB) {
		this.levelB = levelB;
	}

	public final byte getLevelC() {
		return levelC;
	}

	public final void setLevelC(byte levelC) {
		this.levelC = levelC;
	}

	public final byte getLevelD() {
		return levelD;
	}

	public final void setLevelD(byte levelD) {
		this.levelD = levelD;
	}

	public final byte getLevelE() {
		return levelE;
	}

	public final void setLevelE(byte levelE) {
		this.levelE = levelE;
	}

	public final byte getLevelF() {
		return levelF;
	}

	public final void setLevelF(byte levelF) {
		this.levelF = levelF;
	}

	public final boolean isRepeating() {
		return repeating;
	}

	public final void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}

	@Override
	public final byte[] serialize() {
		byte ret[] = super.serialize();
		byte temp[] = ByteUtils.intToBytes(timestamp);
		System.arraycopy(temp, 0, ret, 2, 4);
		// the two lowest bits are always written as set
		ret[6] = (byte) ((mode << 5) + (subMode << 4) + 3);
		// The inverted flags add 8 and 4; mode 2, subMode 1, disabled and active give 0x40 + 0x10
		// + 3 + 8 = 0x5B.
		if (!enabled) {
			ret[6] += 8;
		}
		if (!active) {
			ret[6] += 4;
		}
		// Nothing masks the levels, so each must fit its width (levelA 0 to 3, levelB and levelC 0
		// to 7) or it spills into its neighbour.
		ret[7] = (byte) ((levelA << 6) + (levelB << 3) + levelC);
		ret[8] = (byte) ((levelD << 5) + (levelE << 3) + (levelF << 1));
		if (repeating) {
			ret[8]++;
		}
		// Indices 9 to 12 are always 0xFF, so the array from super.serialize must be at least 13
		// bytes long.
		ret[9] = (byte) 0xFF;
		ret[10] = (byte) 0xFF;
		ret[11] = (byte) 0xFF;
		ret[12] = (byte) 0xFF;
		return ret;
	}

	private ScheduleDescriptor copy() {
		// Fields go through their setters; setLength(length) then gives the copy the source's
		// length, not the default 11.
		ScheduleDescriptor scheduleDescriptor = new ScheduleDescriptor();
		scheduleDescriptor.setTimestamp(getTimestamp());
		scheduleDescriptor.setMode(getMode());
		scheduleDescriptor.setSubMode(getSubMode());
		scheduleDescriptor.setEnabled(isEnabled());
		scheduleDescriptor.setActive(isActive());
		scheduleDescriptor.setLevelA(getLevelA());
		scheduleDescriptor.setLevelB(getLevelB());
		scheduleDescriptor.setLevelC(getLevelC());
		scheduleDescriptor.setLevelD(getLevelD());
		scheduleDescriptor.setLevelE(getLevelE());
		scheduleDescriptor.setLevelF(getLevelF());
		scheduleDescriptor.setRepeating(isRepeating());
		scheduleDescriptor.setLength(length);
		scheduleDescriptor.setPayload(getPayload().clone());
		scheduleDescriptor.setExtra(getExtra());
		return scheduleDescriptor;
	}

	@Override
	public final TextDescriptor3 clone() {
		return copy();
	}
}
