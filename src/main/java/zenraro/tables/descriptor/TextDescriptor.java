package zenraro.tables.descriptor;

/**
 * Bouquet name descriptor (tag 0x47): the whole body is one text with an optional charset
 * selector.
 */
public final class TextDescriptor extends TextDescriptor3 {

	private String text = "";
	private String charset = "ISO-8859-1";

	public TextDescriptor() {
		super((byte) 0x47);
	}

	public TextDescriptor(byte[] buffer, int offset) {
		super(buffer, offset);
		short len = (short) getLength();
		byte[] body = new byte[len];
		System.arraycopy(buffer, offset + 2, body, 0, len);
		charset = getCharsetName(body, len);
		text = decodeText(body, len);
	}

	public String getText() {
		return text;
	}

	public String getCharset() {
		return charset;
	}

	/** The length becomes the encoded size of the text. */
	public void setTextAndCharset(String text, String charset) {
		this.text = text;
		this.charset = charset;
		length = (byte) getEncodedLength(text, charset);
	}

	@Override
	public byte[] serialize() {
		byte[] array = super.serialize();
		byte[] body = encodeText(text, charset);
		System.arraycopy(body, 0, array, 2, Math.min(body.length, array.length - 2));
		return array;
	}

	@Override
	public TextDescriptor clone() {
		TextDescriptor d = new TextDescriptor();
		d.text = text;
		d.charset = charset;
		d.setLength(length);
		d.setPayload(getPayload().clone());
		d.setExtra(getExtra());
		return d;
	}
}
