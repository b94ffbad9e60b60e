/*
 * Session peer with a kind byte, a flags word and an Integer-to-Byte option table; its address and
 * port come from the first entry of the host list.
 */
package com.cytaria.polarplusmanager.vegamux;

import com.cytaria.polarplusmanager.dao.AddressRange;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

public final class MuxSession extends MuxPeer
{
	private byte kind;
	private Hashtable options = new Hashtable(0);
	private short flags;

	public final byte getKind()
	{
		return kind;
	}

	public final void setKind(byte kind)
	{
		this.kind = kind;
	}

	/**
	 * Yields option values only, in Hashtable order, without their keys.
	 */
	public final Enumeration getOptionValues()
	{
		return options.elements();
	}

	public final void putOption(int key, byte value)
	{
		options.put(new Integer(key), new Byte(value));
	}

	public final short getFlags()
	{
		return flags;
	}

	public final void setFlags(short flags)
	{
		this.flags = flags;
	}

	public final InetAddress getAddress()
	{
		InetAddress addr = null;
		if (host != null)
		{
			// The first entry must be an AddressRange or the cast throws; without a host this
			// returns null, and getPort returns 0.
			AddressRange range = (AddressRange) host.getFirstEntry();
			addr = range.getAddress();
		}
		return addr;
	}

	public final int getPort()
	{
		int port = 0;
		if (host != null)
		{
			AddressRange range = (AddressRange) host.getFirstEntry();
			port = range.getMinPort();
		}
		return port;
	}

}
