/*
 * A ByteTag with tag byte 2 and a short group id that defaults to 1.
 */
package com.cytaria.polarplusmanager.dao;

public final class NumberedGroup extends ByteTag
{
	private short groupId=1;

	public NumberedGroup()
	{
		super((byte)2);
	}

	public NumberedGroup(short groupId)
	{
		super((byte)2);
		this.groupId=groupId;
	}

	public final short getGroupId()
	{
		return groupId;
	}

	public final boolean equals(Object obj)
	{
		boolean result=super.equals(obj);
		try
		{
			// A null argument or one that is not a NumberedGroup throws here and is caught, which
			// leaves the result as super.equals.
			NumberedGroup group=(NumberedGroup)obj;
			result=result&&(group.getGroupId()==getGroupId());
		}
		catch (Exception e)
		{
		}
		return result;
	}
}
