/*
 * Builds a frame for one single-byte APDU and checks its size.
 */
package com.cytaria.cimmi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SingleByteApduTest {

	@Test
	public void declaresTheValueByteForFlagOne() throws Exception {
		byte[] frame = new ApduFrame((short) 1, new SingleByteApdu((byte) 1)).toBytes();

		// frame header (4), tag (3), length, flag, value
		assertEquals(10, frame.length);
		// Byte 7 is the length after header and tag: flag plus value.
		assertEquals(2, frame[7]);
	}
}
