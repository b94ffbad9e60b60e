/*
 * Checks that BerLength decodes a one-octet and a two-octet length, encodes 129 back to the same
 * two octets, and returns -1 for a field longer than four octets.
 */
package com.cytaria.polarcommons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BerLengthTest {

	private static final int LONG_FORM = 0x00;

	@Test
	public void decodesAndEncodesShortAndLongFormLengths() throws Exception {
		// one octet: top bit clear
		BerLength shortForm = new BerLength(new byte[] { 0x00, 0x05 }, 1, 0, LONG_FORM);
		assertEquals(5, shortForm.getValue());
		assertEquals(8, shortForm.getBitCount());

		// two octets: 0x81 0x01 = (1 << 7) + 1
		BerLength longForm = new BerLength(new byte[] { (byte) 0x81, 0x01, 0x7f }, 0, 0, LONG_FORM);
		assertEquals(129, longForm.getValue());
		assertEquals(16, longForm.getBitCount());

		// A 16-bit field for 129 encodes as 0x81 0x01, the same octets the decoding case above
		// reads.
		assertArrayEquals(new byte[] { (byte) 0x81, 0x01 }, new BerLength(16, 129).encode(LONG_FORM));
	}

	@Test
	public void refusesLengthsOfMoreThanFourOctets() {
		byte[] tooLong = { (byte) 0x81, (byte) 0x81, (byte) 0x81, (byte) 0x81, 0x01 };
		// Each of the first four octets has its top bit set, so a fifth octet would be needed;
		// getValue reports -1.
		assertEquals(-1, new BerLength(tooLong, 0, 0, LONG_FORM).getValue());
	}
}
