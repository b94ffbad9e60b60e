package com.cytaria.polarcommons.mpeg;

import com.cytaria.polarcommons.ByteUtils;

public final class ClockReference {
	private long base;
	private short extension;

	/**
	 * PCR layout: 33-bit base, six reserved bits, then a 9-bit extension starting at bit 7 of the
	 * fifth byte.
	 */
	public ClockReference(byte[] frame, int offset) {
		base = ByteUtils.readLongBits(frame, offset, 0, 33);
		offset += 4;

		extension = (short) ByteUtils.readBits(frame, offset, 7, 9);

		encode();
	}

	private byte[] encode() {
		byte[] frame = new byte[7];
		byte[] temp;

		frame[0] = 0x10;

		// transform the long to a 8 byte array (big endian) for bit magic ;-)
		temp = ByteUtils.longToBytes(base);

		// extract bits according to the spec
		frame[1] = (byte) ByteUtils.readBits(temp, 3, 7, 8);
		frame[2] = (byte) ByteUtils.readBits(temp, 4, 7, 8);
		frame[3] = (byte) ByteUtils.readBits(temp, 5, 7, 8);
		frame[4] = (byte) ByteUtils.readBits(temp, 6, 7, 8);
		frame[5] = (byte) (ByteUtils.readBits(temp, 7, 7, 1) << 7);

		// extension field
		temp = ByteUtils.shortToBytes(extension);

		frame[5] += temp[0];

		// last byte from extension
		frame[6] = temp[1];

		return (frame);
	}
}
