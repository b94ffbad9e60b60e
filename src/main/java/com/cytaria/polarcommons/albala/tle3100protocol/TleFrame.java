/*
 * Holds the marker, address and channel shared by TLE3100 frames, plus static helpers that turn
 * nibbles into ASCII digit bytes and back, and a byte-sum checksum. Subclasses pass their marker
 * to the constructor and build or read fields with these helpers.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

/**
 * Base class for TLE3100 frames
 * 
 */
public abstract class TleFrame {
	protected byte marker = 0x00;
	protected byte address;
	protected byte channel;

	public TleFrame(byte marker) {
		super();

		this.marker = marker;
	}

	protected static byte toAsciiDigit(byte digit) {
		return (byte) ((digit & 0x0f) + 0x30);
	}

	/**
	 * High nibble first: 0x5A gives 0x35, 0x3A; nibbles above 9 become ':' to '?' rather than hex
	 * letters.
	 */
	protected static byte[] toAsciiPair(byte byteValue) {
		byte[] asciiPair;

		asciiPair = new byte[2];

		// conversion to ASCII characters for transmission
		asciiPair[0] = (byte) (((byteValue >> 4) & 0x0f) + 0x30);
		asciiPair[1] = (byte) ((byteValue & 0x0f) + 0x30);

		return (asciiPair);
	}

	/**
	 * Same scheme as toAsciiPair over four nibbles, most significant first.
	 */
	protected static byte[] toAsciiQuad(short shortValue) {
		byte[] asciiQuad;

		asciiQuad = new byte[4];

		// conversion to ASCII characters for transmission
		asciiQuad[0] = (byte) (((shortValue >> 12) & 0x0f) + 0x30);
		asciiQuad[1] = (byte) (((shortValue >> 8) & 0x0f) + 0x30);
		asciiQuad[2] = (byte) (((shortValue >> 4) & 0x0f) + 0x30);
		asciiQuad[3] = (byte) ((shortValue & 0x0f) + 0x30);

		return (asciiQuad);
	}

	protected static byte lowNibble(byte b) {
		return ((byte) (b & 0x0f));
	}

	/**
	 * Inverse of toAsciiPair that keeps only each byte's low nibble, so 0x35, 0x3A decodes back to
	 * 0x5A.
	 */
	protected static byte fromAsciiPair(byte[] byteArray, int offset) {
		return ((byte) (((byteArray[offset + 0] & 0x0f) << 4) | (byteArray[offset + 1] & 0x0f)));
	}

	protected static short fromAsciiQuad(byte[] byteArray, int offset) {
		return (short) (((byteArray[offset + 0] & 0x0f) << 12) | ((byteArray[offset + 1] & 0x0f) << 8) | ((byteArray[offset + 2] & 0x0f) << 4) | (byteArray[offset + 3] & 0x0f));
	}

	/**
	 * Adds the bytes as unsigned values and keeps the low 8 bits: {0xFF, 0x02} sums to 257, giving
	 * 0x01.
	 */
	protected static byte checksum(byte[] byteArray) {
		byte checksum;
		int sum;

		sum = 0;

		for (int i = 0; i < byteArray.length; i++) {
			sum += (0xff & (int) byteArray[i]);
		}

		checksum = (byte) (sum % 256);

		return (checksum);
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public final void setAddress(byte address) {
		this.address = address;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	public final void setChannel(byte channel) {
		this.channel = channel;
	}
}
