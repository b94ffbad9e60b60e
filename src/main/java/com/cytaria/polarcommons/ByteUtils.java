package com.cytaria.polarcommons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Big-endian and little-endian reads and writes of bit fields, shorts and ints on byte arrays, and
 * the small comparisons of addresses and version texts that the program makes.
 */
public final class ByteUtils {

	public static final boolean IS_WINDOWS = File.separatorChar == '\\';

	private ByteUtils() {
	}

	/**
	 * Reads bitCount bits (up to 64), most significant first, starting bitStart bits after the
	 * top bit of data[offset]. bitStart may run past the first byte.
	 */
	public static long readLongBits(byte[] data, int offset, int bitStart, int bitCount) {
		long value = 0;
		int bit = offset * 8 + bitStart;
		for (int i = 0; i < bitCount; i++, bit++) {
			value = (value << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
		}
		return value;
	}

	/** Reads bitCount bits (up to 32) as readLongBits does. */
	public static int readBits(byte[] data, int offset, int bitStart, int bitCount) {
		return (int) readLongBits(data, offset, bitStart, bitCount);
	}

	public static short readShort(byte[] data, int offset) {
		return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
	}

	public static short getShort(byte[] data, int offset) {
		return readShort(data, offset);
	}

	public static int readInt(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
				| ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
	}

	public static short readShortLittleEndian(byte[] data, int offset) {
		return (short) (((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF));
	}

	public static int readIntLittleEndian(byte[] data, int offset) {
		return ((data[offset + 3] & 0xFF) << 24) | ((data[offset + 2] & 0xFF) << 16)
				| ((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF);
	}

	/** Copies the four bytes of an IPv4 address out of data. */
	public static byte[] readIpAddress(byte[] data, int offset) {
		byte[] address = new byte[4];
		System.arraycopy(data, offset, address, 0, 4);
		return address;
	}

	public static void putShort(byte[] data, int offset, int value) {
		putIntWithLength(data, offset, value, 2);
	}

	public static void putInt(byte[] data, int offset, int value) {
		putIntWithLength(data, offset, value, 4);
	}

	public static void writeInt(byte[] data, int offset, int value) {
		putInt(data, offset, value);
	}

	/** Writes the low length bytes of value, most significant first. */
	public static void putIntWithLength(byte[] data, int offset, int value, int length) {
		for (int i = length - 1; i >= 0; i--) {
			data[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	public static void putShortLittleEndian(byte[] data, int offset, int value) {
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}

	public static void putIntLittleEndian(byte[] data, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			data[offset + i] = (byte) (value >> (8 * i));
		}
	}

	public static void putIpAddress(byte[] data, int offset, byte[] address) {
		System.arraycopy(address, 0, data, offset, 4);
	}

	public static byte[] shortToBytes(int value) {
		byte[] b = new byte[2];
		putShort(b, 0, value);
		return b;
	}

	public static byte[] intToBytes(int value) {
		byte[] b = new byte[4];
		putInt(b, 0, value);
		return b;
	}

	public static byte[] longToBytes(long value) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) value;
			value >>= 8;
		}
		return b;
	}

	public static byte[] concat(byte[] first, byte[] second) {
		if (first == null)
			return second;
		byte[] all = new byte[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	public static void copyFile(File from, File to) throws IOException {
		try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
			in.transferTo(out);
		}
	}

	/** Orders two addresses by their bytes, taken unsigned. */
	public static int compareAddresses(InetAddress a, InetAddress b) {
		byte[] x = a.getAddress();
		byte[] y = b.getAddress();
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			int d = (x[i] & 0xFF) - (y[i] & 0xFF);
			if (d != 0)
				return d;
		}
		return x.length - y.length;
	}

	/** Orders dotted address texts by their numbers; a text that holds no address sorts by its letters. */
	public static int compareAddresses(String a, String b) {
		String[] x = a.split("[.:]");
		String[] y = b.split("[.:]");
		try {
			for (int i = 0; i < Math.min(x.length, y.length); i++) {
				int d = Integer.parseInt(x[i].trim()) - Integer.parseInt(y[i].trim());
				if (d != 0)
					return d;
			}
			return x.length - y.length;
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/**
	 * Compares version texts such as "v3.6.5.15" part by part, numerically; a leading "v" and
	 * anything after the digits of a part are left out, and a missing part counts as 0.
	 */
	public static int compareVersions(String a, String b) {
		String[] x = a.replaceFirst("^[vV]", "").split("\\.");
		String[] y = b.replaceFirst("^[vV]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = versionPart(x, i) - versionPart(y, i);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		if (i >= parts.length)
			return 0;
		String digits = parts[i].trim().replaceFirst("^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** A unicast address a device can be given: set, not 0.0.0.0, not multicast, not broadcast. */
	public static boolean isUsableAddress(InetAddress address) {
		if (address == null || address.isAnyLocalAddress() || address.isMulticastAddress())
			return false;
		byte[] b = address.getAddress();
		return !(b.length == 4 && (b[0] & b[1] & b[2] & b[3]) == (byte) 0xFF);
	}

	/** Parses a number written with thousands separators, such as "1,500,000". */
	public static long parseLongWithCommas(String text) {
		return Long.parseLong(text.replace(",", "").trim());
	}
}
