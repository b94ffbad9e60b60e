/*
 * Filter entry that holds a channel, slot, priority, a Short-to-Short mapping and a duplicate-free
 * Vector of Short members. The constructors store the passed Hashtable itself, so callers sharing
 * it see each other's puts, while clone builds fresh containers. isEquivalent adds channel, slot,
 * priority, member and mapping checks to the base host and index check.
 */
package com.cytaria.polarplusmanager.vegamux;

import com.cytaria.polarplusmanager.dao.EntryList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class MuxFilter extends MuxEntry
{
	private byte priority = -1;
	private short channel = 0;
	private short slot = 0;
	private Hashtable mapping = new Hashtable(0);
	private Vector members = new Vector(0);

	public MuxFilter()
	{
		this.index = 0;
	}

	public MuxFilter(EntryList list, short chan, short slot, Hashtable map)
	{
		this.host = list;
		this.channel = chan;
		this.slot = slot;
		this.mapping = map;
		this.members = new Vector(0);
		this.index = 0;
	}

	public MuxFilter(EntryList list, Hashtable map)
	{
		this.host = list;
		this.channel = 0;
		this.slot = 0;
		this.mapping = map;
		this.members = new Vector(0);
		this.index = 0;
	}

	public final short getChannel()
	{
		return channel;
	}

	public final void setChannel(short chan)
	{
		this.channel = chan;
	}

	public final void setSlot(short slot)
	{
		this.slot = slot;
	}

	public final Hashtable getMapping()
	{
		return mapping;
	}

	public final void setMapping(Hashtable map)
	{
		this.mapping = map;
	}

	/**
	 * Returns the last key mapped to the given value, or 8191 if none is.
	 */
	public final short findKeyByValue(short val)
	{
		short key = 8191;
		// Hashtable enumeration order is unspecified, so if keys 3 and 5 both map to val, either
		// may be returned; every key and value is cast to Short.
		for (Enumeration e = mapping.keys(); e.hasMoreElements();)
		{
			Short test = (Short) e.nextElement();
			Short value = (Short) mapping.get(test);
			if (value.shortValue() == val) key = test.shortValue();
		}
		return key;
	}

	public final short getMappedValue(short key)
	{
		// -1 marks an absent key, so a key that is actually mapped to -1 gives the same result.
		short value = -1;
		if (mapping.containsKey(new Short(key)))
		{
			value = ((Short) mapping.get(new Short(key))).shortValue();
		}
		return value;
	}

	public final void putMapping(short key, short value)
	{
		mapping.put(new Short(key), new Short(value));
	}

	public final Vector getMembers()
	{
		return members;
	}

	public final void setMembers(Vector members)
	{
		this.members = members;
	}

	public final void addMember(short member)
	{
		// Short.equals compares values, so adding 4 twice leaves one element; setMembers does not
		// apply this check.
		if (!members.contains(new Short(member)))
		{
			members.add(new Short(member));
		}
	}

	public final boolean containsMember(Short member)
	{
		return members.contains(member);
	}

	public final byte getPriority()
	{
		return priority;
	}

	public final void setPriority(byte prio)
	{
		this.priority = prio;
	}

	private MuxFilter copy()
	{
		MuxFilter filter = null;

		// Each entry is copied into a new Hashtable so puts on the clone leave this mapping
		// untouched; host is shared, not copied.
		Hashtable map = new Hashtable(mapping.size());
		for (Enumeration e = mapping.keys(); e.hasMoreElements();)
		{
			Short key = (Short) e.nextElement();
			Short value = (Short) mapping.get(key);
			map.put(new Short(key.shortValue()), new Short(value.shortValue()));
		}

		filter = new MuxFilter(host, channel, slot, map);
		filter.setMembers(new Vector(members));
		filter.setPriority(priority);
		// configure carries index and enabled over; active is not copied and stays false on the
		// clone.
		filter.configure(index, enabled);

		return filter;
	}

	@Override
	public final MuxEntry clone()
	{
		return copy();
	}

	@Override
	public final boolean isEquivalent(MuxEntry other)
	{
		boolean equIsh = false;
		equIsh = super.isEquivalent(other);
		if (other instanceof MuxFilter == false)
		{
			equIsh &= false;
		}
		else
		{
			MuxFilter opi = (MuxFilter) other;
			equIsh &= channel == opi.getChannel();
			// slot has no getter, so it is read directly from the other instance.
			equIsh &= slot == opi.slot;
			equIsh &= priority == opi.getPriority();
			// Members are compared as sets: order and duplicates are ignored, so [1, 2] matches
			// [2, 1, 1].
			equIsh &= members.containsAll(opi.getMembers()) && opi.getMembers().containsAll(members);
			Hashtable otherMap = opi.getMapping();
			// Equal sizes plus a matching value for every key of this map make the two mappings
			// equal entry for entry.
			if (mapping.size() == otherMap.size())
			{
				Set myKeys = mapping.keySet();
				for (Iterator it = myKeys.iterator(); it.hasNext();)
				{
					Short key = (Short) it.next();
					Short value = (Short) mapping.get(key);
					Short otherValue = (Short) otherMap.get(key);
					if (otherValue != null) equIsh &= value.equals(otherValue);
					else equIsh &= false;
				}
			}
			else
			{
				equIsh &= false;
			}

		}
		return equIsh;
	}
}
