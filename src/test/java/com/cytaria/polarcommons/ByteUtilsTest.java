/*
 * Checks bit-field reads that cross byte boundaries, big- and little-endian integer writes and
 * reads, and numeric comparison of version strings.
 */
package com.cytaria.polarcommons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteUtilsTest {

	@Test
	public void readsBitFieldsAcrossByteBoundaries() {
		// section header: 4 reserved bits then a 12-bit length 0x123
		byte[] buf = { (byte) 0xF1, 0x23 };
		assertEquals(0xF, ByteUtils.readBits(buf, 0, 0, 4));
		// The 12 bits after the first nibble are the low nibble 1 of 0xF1 followed by all of 0x23.
		assertEquals(0x123, ByteUtils.readBits(buf, 0, 4, 12));
		// 33-bit clock base needs the long form
		byte[] pcr = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x80 };
		// 33 set bits (four 0xFF bytes and the top bit of 0x80) equal 0x1FFFFFFFF, a value too
		// large for an int.
		assertEquals(0x1FFFFFFFFL, ByteUtils.readLongBits(pcr, 0, 0, 33));
	}

	@Test
	public void writesBigAndLittleEndianInTheirByteOrder() {
		byte[] buf = new byte[8];
		ByteUtils.putInt(buf, 0, 0x01020304);
		ByteUtils.putIntLittleEndian(buf, 4, 0x01020304);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 4, 3, 2, 1 }, buf);
		assertEquals(0x01020304, ByteUtils.readInt(buf, 0));
		assertEquals(0x01020304, ByteUtils.readIntLittleEndian(buf, 4));
		// readShort gives a signed value: 0xFF 0xFE reads as -2.
		assertEquals((short) 0xFFFE, ByteUtils.readShort(new byte[] { (byte) 0xFF, (byte) 0xFE }, 0));
	}

	@Test
	public void comparesFirmwareVersionsNumerically() {
		// Components compare as numbers, so 12 is greater than 9; the third case shows a trailing
		// .0 makes no difference.
		assertTrue(ByteUtils.compareVersions("v3.8.12", "v3.8.9") > 0);
		assertTrue(ByteUtils.compareVersions("v3.6.5.15", "v3.8.12") < 0);
		assertEquals(0, ByteUtils.compareVersions("v4.2", "v4.2.0"));
	}
}
