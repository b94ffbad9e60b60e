/*
 * Pairs a one-byte id with a network address; two keys are equal only when both match.
 */
package com.cytaria.polarplusmanager.dao;

import java.net.InetAddress;

public final class DeviceKey
{
	private byte id;
	private InetAddress address;

	public DeviceKey(byte id,InetAddress address)
	{
		this.id=id;
		this.address=address;
	}

	public final byte getId()
	{
		return id;
	}

	public final InetAddress getAddress()
	{
		return address;
	}

	public final boolean equals(Object obj)
	{
		if (obj instanceof DeviceKey)
		{
			DeviceKey endpoint=(DeviceKey)obj;
			if ((endpoint.getAddress().equals(address))&&(endpoint.getId()==id)) return true;
		}
		return false;
	}

	public final int hashCode()
	{
		// A constant hash is consistent with equals, leaving hashed lookups to equals.
		return 0;
	}
}
