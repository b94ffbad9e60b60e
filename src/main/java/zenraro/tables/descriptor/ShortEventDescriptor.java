/*
 * Parses and writes a tag 0x4D descriptor: a three-byte language code, then a name and a text,
 * each preceded by its own length byte. The charset of each text is kept with it, so serialize
 * re-encodes each text in the charset it was read with.
 */
package zenraro.tables.descriptor;

/**
 * Short event descriptor (tag 0x4D): language code, event name and event text, each text with
 * its own length byte and charset selector.
 */
public final class ShortEventDescriptor extends TextDescriptor3 {

	private String language = "";
	private String name = "";
	private String nameCharset = "ISO-8859-1";
	private String text = "";
	private String textCharset = "ISO-8859-1";

	public ShortEventDescriptor() {
		super((byte) 0x4D);
		// An empty descriptor has five body bytes: three language bytes plus a zero length byte
		// for the name and another for the text.
		length = 5;
	}

	public ShortEventDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		// Skips the tag and the length byte; the three language bytes follow.
		int i = offset + 2;
		language = new String(buffer, i, 3);
		i += 3;
		// Masking with 0xFF keeps lengths from 128 to 255 positive, so each text may take up to
		// 255 bytes.
		short len = (short) (buffer[i++] & 0xFF);
		byte[] bytes = new byte[len];
		System.arraycopy(buffer, i, bytes, 0, len);
		// The charset name and the decoded text are both taken from the same copied bytes.
		nameCharset = getCharsetName(bytes, len);
		name = decodeText(bytes, len);
		i += len;
		len = (short) (buffer[i++] & 0xFF);
		bytes = new byte[len];
		System.arraycopy(buffer, i, bytes, 0, len);
		textCharset = getCharsetName(bytes, len);
		text = decodeText(bytes, len);
	}

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		int i = 2;
		System.arraycopy(language.getBytes(), 0, array, i, Math.min(3, language.length()));
		i += 3;
		byte[] bytes = encodeText(name, nameCharset);
		// The length byte is written just before the encoded name, in the order the constructor
		// reads it back.
		array[i++] = (byte) bytes.length;
		System.arraycopy(bytes, 0, array, i, bytes.length);
		i += bytes.length;
		bytes = encodeText(text, textCharset);
		array[i++] = (byte) bytes.length;
		System.arraycopy(bytes, 0, array, i, bytes.length);
		return array;
	}

	@Override
	public ShortEventDescriptor clone() {
		ShortEventDescriptor d = new ShortEventDescriptor();
		d.language = language;
		d.name = name;
		d.nameCharset = nameCharset;
		d.text = text;
		d.textCharset = textCharset;
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
