/*
 * Holds a key and a value, both starting as empty strings, and reports its encoded size as the two
 * fields encoded by TextEntriesDescriptor.encodeField plus two bytes.
 */
package zenraro.tables.descriptor;

public final class KeyValuePair
{
	private String key   = "";
	private String value = "";

	public final int totalLength()
	{
		return (2 + TextEntriesDescriptor.encodeField(key).length
				+ TextEntriesDescriptor.encodeField(value).length);
	}

	public final String getKey()
	{
		return key;
	}

	public final String getValue()
	{
		return value;
	}

	public final void setKey(String key)
	{
		this.key = key;
	}

	public final void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public final KeyValuePair clone()
	{
		// The clone shares the same String objects, which cannot be changed in place.
		KeyValuePair p = new KeyValuePair();
		p.setKey(getKey());
		p.setValue(getValue());
		return p;
	}
}
