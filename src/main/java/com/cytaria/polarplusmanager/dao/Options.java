package com.cytaria.polarplusmanager.dao;

/**
 * Type and level both start at 0; copyFrom overwrites both.
 */
public class Options
{
	protected byte type;
	protected int level;
	protected int language;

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

	/**
	 * The level doubles as the id of the licence entry the device is driven with.
	 */
	public final int getId()
	{
		return level;
	}

	public final int getLicence()
	{
		return level;
	}

	/**
	 * The index announced as x-ethertv-index.
	 */
	public final int getClientIndex()
	{
		return level;
	}

	/**
	 * Without a setup the level comes from the licence counter, see AbstractDevice.connect.
	 */
	public final void setLicenceCounter(int counter)
	{
		setLevel(counter);
	}

	/**
	 * The system language (its index in the language list) set for this device.
	 */
	public final int getLanguage()
	{
		return language;
	}

	public final void setLanguage(int arg)
	{
		language=arg;
	}
	public final void copyFrom(Options settings)
	{
		setType(settings.getType());
		setLevel(settings.getLevel());
	}
}
