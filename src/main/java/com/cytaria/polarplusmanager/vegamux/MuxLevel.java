/*
 * Peer carrying a single byte level value, with plain get and set accessors.
 */
package com.cytaria.polarplusmanager.vegamux;

public final class MuxLevel extends MuxPeer
{
	private byte level;

	public final byte getLevel()
	{
		return level;
	}

	public final void setLevel(byte level)
	{
		this.level = level;
	}

}
