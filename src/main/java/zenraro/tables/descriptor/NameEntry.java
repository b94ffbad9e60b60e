/*
 * Plain holder for a name string and three bytes: flags, kind and level. clone copies all four
 * into a new entry that shares the same name string.
 */
package zenraro.tables.descriptor;

public final class NameEntry
{
	private String name;
	private byte flags;
	private byte kind;
	private byte level;

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final byte getFlags()
	{
		return flags;
	}

	public final void setFlags(byte flags)
	{
		this.flags = flags;
	}

	public final byte getKind()
	{
		return kind;
	}

	public final void setKind(byte kind)
	{
		this.kind = kind;
	}

	public final byte getLevel()
	{
		return level;
	}

	public final void setLevel(byte level)
	{
		this.level = level;
	}

    @Override
    public final NameEntry clone()
    {
        // Each field is set through its setter, and none of them validate, so the clone matches
        // the source exactly.
        NameEntry e = new NameEntry();
        e.setName(getName());
        e.setFlags(getFlags());
        e.setKind(getKind());
        e.setLevel(getLevel());
        return e;
    }
}
