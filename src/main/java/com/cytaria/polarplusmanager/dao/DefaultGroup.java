/*
 * A ByteTag marker that always passes tag byte 1 to ByteTag.
 */
package com.cytaria.polarplusmanager.dao;

public final class DefaultGroup extends ByteTag
{
	public DefaultGroup()
	{
		super((byte)1);
	}
}
