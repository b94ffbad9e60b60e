/*
 * Base for peer types, holding the EntryList host that subclasses such as MuxSession read from.
 */
package com.cytaria.polarplusmanager.vegamux;

import com.cytaria.polarplusmanager.dao.EntryList;

public abstract class MuxPeer
{
	protected EntryList host;

	public final EntryList getHost()
	{
		return host;
	}

	public final void setHost(EntryList host)
	{
		this.host = host;
	}

}
