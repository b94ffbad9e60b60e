package zenraro.tables.descriptor;

import java.nio.charset.IllegalCharsetNameException;

/**
 * Text field sizes as the device configuration code asks for them; the DVB text rules live in
 * TextDescriptor3.
 */
public final class TextCodec {

	private TextCodec() {
	}

	/** Encoded byte count of text in charset, selector included (0 when unsupported). */
	public static short encodedLength(String text, String charset) {
		try {
			return TextDescriptor3.getEncodedLength(text, charset);
		} catch (IllegalCharsetNameException e) {
			// a name Charset.isSupported refuses, as an empty text reads back with ("Undefined charset"): no bytes
			return 0;
		}
	}
}
