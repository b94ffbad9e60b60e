/*
 * Holds a name string, which starts null, and a type byte. clone builds a new entry with the same
 * name reference and type value.
 */
package zenraro.tables.descriptor;

public final class LanguageEntry
{
	private String name;
	private byte   type;

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final byte getType()
	{
		return type;
	}

	public final void setType(byte type)
	{
		this.type = type;
	}

    @Override
    public final LanguageEntry clone()
    {
        LanguageEntry e = new LanguageEntry();
        e.setName(getName());
        e.setType(getType());
        return e;
    }
}
