/*
 * Extends CharsetString with a second name that carries its own charset, defaulting to ISO-8859-1,
 * beside the inherited name and value.
 */
package zenraro.tables.descriptor;

public final class EncodedStringEntry extends CharsetString {
	
    private String name = "";
    private String charset2 = "ISO-8859-1";	// charset of name

	public final String getName2() {
		return name;
	}

	/**
	 * A null name becomes the empty string, while a null charset keeps the current one.
	 */
	public final void setNameAndCharset(String name, String charset2) {
		if (name != null)
			this.name = name;
		else
			this.name = "";
		if (charset2 != null)
			this.charset2 = charset2;
	}

	/** The language code, kept as the inherited name. */
	public final String getLanguageCode() {
		return getName();
	}

	/** The service name, kept as the inherited value. */
	public final String getServiceName() {
		return getValue();
	}

	public final String getCharset2() {
		return charset2;
	}
	
	public final int getNameEncodedLength() {
		return TextDescriptor3.getEncodedLength(name, charset2);
	}

	/**
	 * Rebuilds the entry through the setters, so both strings and both charsets are carried to the
	 * new entry.
	 */
	@Override
	public final EncodedStringEntry clone() {
		EncodedStringEntry entry = new EncodedStringEntry();
		entry.setName(getName());
		entry.setValueWithCharset(getValue(), getCharset());
		entry.setNameAndCharset(getName2(), getCharset2());
		return entry;
	}
}
