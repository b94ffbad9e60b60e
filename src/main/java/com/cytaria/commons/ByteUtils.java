/*
 * Writes and reads 32-bit ints as four big-endian bytes in a caller's array, and records whether
 * the platform uses a backslash as its file separator.
 */
package com.cytaria.commons;

import java.io.File;

public final class ByteUtils {
	public static final boolean IS_WINDOWS = File.separator.equals("\\");
	
	public static void writeInt(byte[] buf, int offset, int value) {
		buf[offset] = (byte) (value >> 24 & 255);
		buf[offset + 1] = (byte) (value >> 16 & 255);
		buf[offset + 2] = (byte) (value >> 8 & 255);
		buf[offset + 3] =(byte) (value & 255);
	}
	
	public static int readInt(byte[] buf, int offset) {
		// Masking each byte with 255 undoes sign extension before shifting; for example, bytes
		// 0x00 0x00 0x01 0xFF give 511.
		int value = (buf[offset] & 255) << 24 | (buf[offset + 1] & 255) << 16
				| (buf[offset + 2] & 255) << 8 | buf[offset + 3] & 255;
		return value;
	}
}
