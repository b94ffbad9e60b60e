package zenraro.tables.descriptor;

/**
 * Text field sizes as the device configuration code asks for them; the DVB text rules live in
 * TextDescriptor3.
 */
public final class TextCodec {

	private TextCodec() {
	}

	/** Encoded byte count of text in charset, selector included (0 when unsupported). */
	public static short encodedLength(String text, String charset) {
		return TextDescriptor3.getEncodedLength(text, charset);
	}
}
