package com.cytaria.polarplusmanager.dao;

/**
 * Type and level both start at 0; copyFrom overwrites both.
 */
public class Options
{
	protected byte type;
	protected int level;

	public Options()
	{
		super();
		type=0;
		level=0;
	}

	public final byte getType()
	{
		return type;
	}

	public final void setType(byte arg)
	{
		if (type!=arg) type=arg;
	}

	public final int getLevel()
	{
		return level;
	}

	public final void setLevel(int arg)
	{
		if (level!=arg) level=arg;
	}

	public final void copyFrom(Options settings)
	{
		setType(settings.getType());
		setLevel(settings.getLevel());
	}
}
