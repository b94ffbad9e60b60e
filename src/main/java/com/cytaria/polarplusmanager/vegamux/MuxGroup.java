/*
 * Group entry holding a channel and a Vector of item IDs, compared to other groups by channel and
 * by items as sets.
 */
package com.cytaria.polarplusmanager.vegamux;

import com.cytaria.polarplusmanager.dao.EntryList;

import java.util.Vector;

public final class MuxGroup extends MuxEntry
{

	private Vector items;
	private short channel;

	public MuxGroup()
	{
		this(null, (short) 0);
	}

	public MuxGroup(EntryList list, short channel)
	{
		this.host = list;
		this.channel = channel;
		items = new Vector(0);
		this.index = 0;
	}

	public final short getChannel()
	{
		return channel;
	}

	public final void setChannel(short channel)
	{
		this.channel = channel;
	}

	public final Vector getItems()
	{
		return items;
	}

	/**
	 * Replaces all items with the single Byte itemID.
	 */
	public final void setItem(byte itemID)
	{
		items.clear();
		items.add(Byte.valueOf(itemID));
	}

	public final void setItems(Vector items)
	{
		this.items = items;
	}

	@Override
	public final MuxEntry clone()
	{
		MuxGroup group = new MuxGroup(host, channel);
		// The clone receives this group's own items Vector, not a copy, so setItem on either group
		// changes both.
		group.setItems(items);
		group.configure(index, enabled);
		return group;
	}

	@Override
	public final boolean isEquivalent(MuxEntry other)
	{
		boolean equIsh = false;
		equIsh = super.isEquivalent(other);
		if (other instanceof MuxGroup == false)
		{
			equIsh &= false;
		}
		else
		{
			MuxGroup opi = (MuxGroup) other;
			equIsh &= channel == opi.getChannel();
			// Order and duplicates in items are ignored; both Vectors must hold the same distinct
			// elements.
			equIsh &= items.containsAll(opi.getItems()) && opi.getItems().containsAll(items);
		}
		return equIsh;
	}

}
