package zenraro.tables.descriptor;

/**
 * Adds a second string, the provider name, with its own charset, alongside the name/value pair
 * inherited from CharsetString.
 */
public final class EncodedStringEntry extends CharsetString {
	
    private String providerName = "";
    private String providerCharset = "ISO-8859-1";	// charset of providerName

	public final String getProviderName() {
		return providerName;
	}

	public final void setNameAndCharset(String providerName, String providerCharset) {
		if (providerName != null)
			this.providerName = providerName;
		else
			this.providerName = "";
		// A null name becomes empty. A null charset keeps the current one, which starts as
		// ISO-8859-1.
		if (providerCharset != null)
			this.providerCharset = providerCharset;
	}

	/** The language code, kept as the inherited name. */
	public final String getLanguageCode() {
		return getName();
	}

	/** The service name, kept as the inherited value. */
	public final String getServiceName() {
		return getValue();
	}

	public final String getProviderCharset() {
		return providerCharset;
	}
	
	/**
	 * Gives the byte count of providerName encoded in providerCharset.
	 */
	public final int getNameEncodedLength() {
		return TextDescriptor3.getEncodedLength(providerName, providerCharset);
	}

	@Override
	public final EncodedStringEntry clone() {
		EncodedStringEntry entry = new EncodedStringEntry();
		entry.setName(getName());
		entry.setValueWithCharset(getValue(), getCharset());
		entry.setNameAndCharset(getProviderName(), getProviderCharset());
		return entry;
	}
}
