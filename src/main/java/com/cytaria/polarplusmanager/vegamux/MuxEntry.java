package com.cytaria.polarplusmanager.vegamux;

import com.cytaria.polarplusmanager.dao.EntryList;

/**
 * Superclass of the mux entry types ({@link MuxGroup} and {@link MuxFilter}).
 */

public abstract class MuxEntry
{
	/**
	 * The owner of this MuxEntry.
	 */

	protected EntryList host;
	/**
	 * The index of this entry.
	 */
	protected int index;
	/**
	 * If the MuxEntry is enabled
	 */
	protected boolean enabled;
	protected boolean active;

	public final EntryList getHost()
	{
		return host;
	}

	public final void setHost(EntryList host)
	{
		this.host = host;
	}

	public final int getIndex()
	{
		return index;
	}

	/**
	 * Index and enabled are set together here, and clones copy both through this call.
	 */
	public final void configure(int index, boolean enabled)
	{
		this.index = index;
		this.enabled = enabled;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final boolean isActive()
	{
		return active;
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Subclasses start from this result and can only narrow it with &=. The other entry must not
	 * be null.
	 */
	public boolean isEquivalent(MuxEntry other)
	{
		boolean equIsh = true;
		if (host != null) equIsh = host.equals(other.getHost());
		else if (other.getHost() != null) equIsh = false;
		equIsh &= index == other.getIndex();
		return equIsh;
	}

	@Override
	public abstract MuxEntry clone();
}
