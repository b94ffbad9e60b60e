/*
 * Parses a status reply frame into a Tle3100ControlWord after checking the first byte against the
 * superclass's marker, taking the address, the channel and each setting from fixed byte positions.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

import com.cytaria.polarcommons.albala.Tle3100ControlWord;

public final class StatusFrame extends Response {
	private Tle3100ControlWord settings;

	public StatusFrame(byte[] frame) throws Exception {
		super((byte) 0x63);

		// frame header check
		if (frame[0] != marker)
			throw new Exception();

		address = fromAsciiPair(frame, 1);
		channel = lowNibble(frame[3]);
		settings = new Tle3100ControlWord();

		settings.setChannel2Level(lowNibble(frame[4]));

		settings.setChannel1Level(lowNibble(frame[5]));

		// Shifting the low nibble right by two keeps only its upper two bits, e.g. nibble 13
		// (1101) gives 3.
		settings.setControl3((byte) (lowNibble(frame[6]) >> 2));

		// Any nonzero nibble is collapsed to 1.
		if (lowNibble(frame[7]) == 0)
			settings.setControl4((byte) 0);
		else
			settings.setControl4((byte) 1);

		settings.setControl5(fromAsciiPair(frame, 8));
	}
}
