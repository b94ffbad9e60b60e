package zenraro.tables.descriptor;

/**
 * A name (usually a 3-letter language code) with a text value and the charset the value is
 * encoded in.
 */
public class CharsetString {

	private String name = "";
	private String value = "";
	private String charset = "ISO-8859-1";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public String getCharset() {
		return charset;
	}

	/**
	 * A null value becomes empty; a null charset keeps the current one.
	 */
	public void setValueWithCharset(String value, String charset) {
		this.value = (value != null) ? value : "";
		if (charset != null) {
			this.charset = charset;
		}
	}

	/**
	 * Byte count of the value encoded in its charset, selector included.
	 */
	public int getEncodedLength() {
		return TextDescriptor3.getEncodedLength(value, charset);
	}

	@Override
	public CharsetString clone() {
		CharsetString cs = new CharsetString();
		cs.setName(name);
		cs.setValueWithCharset(value, charset);
		return cs;
	}
}
